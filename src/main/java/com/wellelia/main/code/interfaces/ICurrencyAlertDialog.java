/*
 * Receives the currency element picked in a currency dialog.
 */
package com.wellelia.main.code.interfaces;

import com.wellelia.main.code.objects.CurrencyConverterElement;

public interface ICurrencyAlertDialog {
    void onSelected(CurrencyConverterElement selectedCurrency);
}
