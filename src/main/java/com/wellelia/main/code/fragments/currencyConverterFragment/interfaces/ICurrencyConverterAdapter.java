/*
 * Declares a single callback signalling that table rendering has finished.
 */
package com.wellelia.main.code.fragments.currencyConverterFragment.interfaces;

public interface ICurrencyConverterAdapter {

    void onFinishTableRendering();

}
