/*
 * Asks the listener to open the country picker from the settings list.
 */
package com.wellelia.main.code.interfaces;

public interface ISettingsCountriesRecyclerAdapter {

    void onCallCountryPicker();
}
