/*
 * Declares one void request for currency rates; it returns nothing directly.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment.interfaces;

public interface ICurrencyConverterInteractor {

    void getCurrencyRates();

}
