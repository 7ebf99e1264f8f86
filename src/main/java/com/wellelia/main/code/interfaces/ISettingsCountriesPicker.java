/*
 * Receives the country values set by the settings picker.
 */
package com.wellelia.main.code.interfaces;

public interface ISettingsCountriesPicker {

    void onSetCountriesValue(String[] values);
}
