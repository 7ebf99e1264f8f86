/*
 * Signal timeframes, from one minute up to one day, mapped to upper-case labels that are not
 * localized.
 */
package com.wellelia.main.code.data;

import java.util.LinkedHashMap;

public class TimeframesHelper {

    /**
     * Matches the first key in getSignalsTimeframes, "m1".
     */
    public static final String DEFAULT_SIGNALS_TIMEFRAME_VALUE = "m1";

    public static LinkedHashMap<String, String> getSignalsTimeframes() {
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        items.put("m1", "M1");
        items.put("m5", "M5");
        items.put("m15", "M15");
        items.put("m30", "M30");
        items.put("h1", "H1");
        items.put("h4", "H4");
        items.put("d1", "D1");
        return items;
    }
}
