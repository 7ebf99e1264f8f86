/*
 * Keeps the timezone string in a static field backed by the "TIMEZONE_VALUE" preference.
 * Helper.getTimezone() is the fallback when nothing is stored.
 */
package com.wellelia.main.code.utils;

import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;

public class TimezoneUtilities {

    private static String timezone;

    public static void setTimezone(String timezone){
        TimezoneUtilities.timezone = timezone;
        BasePreferencesManager.setString("TIMEZONE_VALUE", timezone);
    }

    public static String getTimezone() {
        if (timezone == null) {
            // Loaded lazily on the first read and cached from then on.
            timezone = BasePreferencesManager.getString("TIMEZONE_VALUE", Helper.getTimezone());
        }

        return timezone;
    }

    public static int getTimezoneValue () {
        // The stored text must parse as an integer, or this throws NumberFormatException.
        return Integer.parseInt(getTimezone());
    }

    public static void resetTimezone() {
        // Overwrites both the cache and the preference with the Helper value.
        timezone = Helper.getTimezone();
        BasePreferencesManager.setString("TIMEZONE_VALUE", timezone);
    }
}
