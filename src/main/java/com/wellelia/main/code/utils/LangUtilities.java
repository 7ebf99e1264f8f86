/*
 * Caches the current language code statically, backed by the LANG_VALUE preference, with
 * Helper.getLanguage() as the default.
 */
package com.wellelia.main.code.utils;

import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;

public class LangUtilities {

    private static String lang;

    public static String getLang() {

        // Read from preferences once per process; later calls use the cache until setLang or
        // resetLang replaces it.
        if (lang == null)
            lang = BasePreferencesManager.getString("LANG_VALUE", Helper.getLanguage());

        return lang;
    }

    public static void resetLang() {

        lang = Helper.getLanguage();
        BasePreferencesManager.setString("LANG_VALUE", lang);
    }

    public static void setLang(String _lang) {

        lang = _lang;
        BasePreferencesManager.setString("LANG_VALUE", lang);
    }
}
