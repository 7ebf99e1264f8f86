/*
 * Receives the countries chosen in a dialog as a string array.
 */
package com.wellelia.main.code.interfaces;

public interface ICountryAlertDialog {
    void onSelected(String[] countries);
}
