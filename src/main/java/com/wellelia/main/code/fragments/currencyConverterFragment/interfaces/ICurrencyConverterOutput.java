/*
 * Callback pair: one receives the list of converter elements for the rates, the other reports a
 * failure as an integer message id.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment.interfaces;

import com.wellelia.main.code.objects.CurrencyConverterElement;

import java.util.List;

public interface ICurrencyConverterOutput {

    void onCurrencyRatesReceived(List<CurrencyConverterElement> currencyRates);

    void onCurrencyRatesFail(int errorMessageStringId);

}
