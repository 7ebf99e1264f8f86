/*
 * Interface language choices: getItems maps language codes to labels read from string resources,
 * and getRequest joins the codes with commas. Unlike the other filter helpers, the map is typed as
 * Map, so getRequest accepts any Map implementation.
 */
package com.wellelia.main.code.data;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class LanguagesHelper {

    /**
     * The order is fixed by insertion into a LinkedHashMap, starting with "en", so the default
     * request begins "en,ru,fr,fa,...". MainApp.applicationContext must be set before this call.
     */
    public static Map<String, String> getItems() {
        Map<String, String> items = new LinkedHashMap<>();
        items.put("en", MainApp.applicationContext.getString(R.string.en_lang));
        items.put("ru", MainApp.applicationContext.getString(R.string.ru_lang));
        items.put("fr", MainApp.applicationContext.getString(R.string.fr_lang));
        items.put("fa", MainApp.applicationContext.getString(R.string.fa_lang));
        items.put("de", MainApp.applicationContext.getString(R.string.de_lang));
        items.put("pl", MainApp.applicationContext.getString(R.string.pl_lang));
        items.put("es", MainApp.applicationContext.getString(R.string.es_lang));
        items.put("pt", MainApp.applicationContext.getString(R.string.pt_lang));
        items.put("th", MainApp.applicationContext.getString(R.string.th_lang));
        items.put("id", MainApp.applicationContext.getString(R.string.id_lang));
        items.put("ar", MainApp.applicationContext.getString(R.string.ar_lang));
        items.put("tr", MainApp.applicationContext.getString(R.string.tr_lang));
        items.put("ms", MainApp.applicationContext.getString(R.string.ms_lang));
        items.put("zh", MainApp.applicationContext.getString(R.string.zh_lang));
        items.put("vi", MainApp.applicationContext.getString(R.string.vi_lang));
        return items;
    }

    public static String getRequest() {
        return getRequest(getItems());
    }

    /**
     * The keys are joined in the iteration order of the given map, so a HashMap passed here gives
     * a comma list in no set order. A map such as {en=…, de=…} gives "en,de", and null or empty
     * input gives "".
     */
    public static String getRequest(Map<String, String> items) {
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
