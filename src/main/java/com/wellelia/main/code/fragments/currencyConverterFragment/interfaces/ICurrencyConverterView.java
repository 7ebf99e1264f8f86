/*
 * View contract: accept a list of rate elements, show an error by integer message id, and refresh
 * the converter.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment.interfaces;

import com.wellelia.main.code.objects.CurrencyConverterElement;

import java.util.List;

public interface ICurrencyConverterView {

    void setCurrencyRates(List<CurrencyConverterElement> currencyRates);

    void showError(int errorMessageStringId);

    void updateConverter();

}
