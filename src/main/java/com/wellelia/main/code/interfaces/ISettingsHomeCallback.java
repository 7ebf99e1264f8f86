/*
 * Asks the listener to open the settings fragment in a given mode.
 */
package com.wellelia.main.code.interfaces;

public interface ISettingsHomeCallback {

    void onCallSettingsFragment(int settingsMode);
}
