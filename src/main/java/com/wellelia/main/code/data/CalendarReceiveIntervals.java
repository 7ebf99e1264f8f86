/*
 * Choices for how long before a calendar event a notification fires. Keys are minute counts with
 * an "m" suffix; labels come from string resources.
 */
package com.wellelia.main.code.data;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CalendarReceiveIntervals {

    /**
     * Matches the last key, "60m", which is labelled as notifying 60 minutes before.
     */
    public static final String DEFAULT_VALUE = "60m";
    /**
     * Matches the first key, "0m", which uses the do-not-notify label instead of a minute count.
     */
    public static final String DEFAULT_DISABLED_VALUE = "0m";

    /**
     * Each non-zero key formats notify_before with its number as a string, for example "20m" with
     * "20". Insertion order runs from 0 up to 60.
     */
    public static Map<String, String> getItems() {
        Map<String, String> items = new LinkedHashMap<>();
        items.put("0m", MainApp.applicationContext.getString(R.string.notify_dont));
        items.put("5m", MainApp.applicationContext.getString(R.string.notify_before, "5"));
        items.put("10m", MainApp.applicationContext.getString(R.string.notify_before, "10"));
        items.put("20m", MainApp.applicationContext.getString(R.string.notify_before, "20"));
        items.put("30m", MainApp.applicationContext.getString(R.string.notify_before, "30"));
        items.put("40m", MainApp.applicationContext.getString(R.string.notify_before, "40"));
        items.put("50m", MainApp.applicationContext.getString(R.string.notify_before, "50"));
        items.put("60m", MainApp.applicationContext.getString(R.string.notify_before, "60"));
        return items;
    }
}
