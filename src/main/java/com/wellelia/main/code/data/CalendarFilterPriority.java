/*
 * Calendar priority filter: keys "1" to "3" map to localized low, medium and high labels, and
 * getRequest joins the keys with commas.
 */
package com.wellelia.main.code.data;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CalendarFilterPriority {

    /**
     * Keys rise with priority, so by default the request is "1,2,3". Labels come from
     * MainApp.applicationContext, which must be set before this call.
     */
    public static LinkedHashMap<String, String> getItems() {
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        items.put("1", MainApp.applicationContext.getString(R.string.low));
        items.put("2", MainApp.applicationContext.getString(R.string.medium));
        items.put("3", MainApp.applicationContext.getString(R.string.high));
        return items;
    }

    public static String getRequest() {
        return getRequest(getItems());
    }

    /**
     * For a map holding only {3=…}, only high priority is requested and the result is "3"; null or
     * empty input gives "".
     */
    public static String getRequest(LinkedHashMap<String, String> items) {
        if (items == null || items.size() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            if (result.length() != 0) {
                result.append(",");
            }
            result.append(item.getKey());
        }
        return result.toString();
    }
}
