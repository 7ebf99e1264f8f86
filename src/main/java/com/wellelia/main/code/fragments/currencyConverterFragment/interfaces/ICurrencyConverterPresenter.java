/*
 * Presenter contract for the converter screen: a view-created hook and a rates request, access to
 * two selected elements and a table element, pickers for each, a data check and an initialisation
 * check.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment.interfaces;

import com.wellelia.main.code.objects.CurrencyConverterElement;

public interface ICurrencyConverterPresenter {

    void onViewCreated();

    void onRequireRates();

    boolean converterIsInit();

    CurrencyConverterElement getFirst();

    CurrencyConverterElement getSecond();

    void callCurrencyPicker(boolean getFirst);

    boolean hasData();

    void rakirovochka();

    CurrencyConverterElement getTableCurrency();

    void callTableCurrencyPicker();

}
