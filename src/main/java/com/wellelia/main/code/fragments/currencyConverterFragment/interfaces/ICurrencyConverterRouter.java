/*
 * Empty routing contract with no methods for the converter screen.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment.interfaces;

public interface ICurrencyConverterRouter {
}
