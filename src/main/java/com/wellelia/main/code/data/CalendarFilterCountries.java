/*
 * Country filter data for the calendar. getItems maps two-letter keys to labels read from string
 * resources, and getRequest joins the keys into a comma-separated value. The region getters return
 * arrays of two-letter codes grouped by area. Each key of getItems appears in at least one of
 * these arrays, while the arrays also hold many codes that getItems lacks, such as "dz". getItems
 * reads from MainApp.applicationContext, so it can only run once that static context has been set;
 * the region arrays need no context.
 */
package com.wellelia.main.code.data;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class CalendarFilterCountries {

    /**
     * Entries are inserted in alphabetical key order, and the LinkedHashMap keeps that order for
     * both the shown list and the request. The 84 entries are rebuilt, and their labels looked up
     * again, on every call, so the labels follow the resources of the context at call time.
     */
    public static LinkedHashMap<String, String> getItems() {
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        // If MainApp.applicationContext is still null, this first lookup throws a
        // NullPointerException before any entry is added.
        items.put("ae", MainApp.applicationContext.getString(R.string.country_ae));
        items.put("ar", MainApp.applicationContext.getString(R.string.country_ar));
        items.put("at", MainApp.applicationContext.getString(R.string.country_at));
        items.put("au", MainApp.applicationContext.getString(R.string.country_au));
        items.put("be", MainApp.applicationContext.getString(R.string.country_be));
        items.put("bg", MainApp.applicationContext.getString(R.string.country_bg));
        items.put("bh", MainApp.applicationContext.getString(R.string.country_bh));
        items.put("br", MainApp.applicationContext.getString(R.string.country_br));
        items.put("bw", MainApp.applicationContext.getString(R.string.country_bw));
        items.put("ca", MainApp.applicationContext.getString(R.string.country_ca));
        items.put("ch", MainApp.applicationContext.getString(R.string.country_ch));
        items.put("cl", MainApp.applicationContext.getString(R.string.country_cl));
        items.put("cn", MainApp.applicationContext.getString(R.string.country_cn));
        items.put("co", MainApp.applicationContext.getString(R.string.country_co));
        items.put("cr", MainApp.applicationContext.getString(R.string.country_cr));
        items.put("cy", MainApp.applicationContext.getString(R.string.country_cy));
        items.put("cz", MainApp.applicationContext.getString(R.string.country_cz));
        items.put("de", MainApp.applicationContext.getString(R.string.country_de));
        items.put("dk", MainApp.applicationContext.getString(R.string.country_dk));
        items.put("ec", MainApp.applicationContext.getString(R.string.country_ec));
        items.put("ee", MainApp.applicationContext.getString(R.string.country_ee));
        items.put("eg", MainApp.applicationContext.getString(R.string.country_eg));
        items.put("es", MainApp.applicationContext.getString(R.string.country_es));
        // Not every key is a country: "eu" has its own label resource, and it is also listed in
        // the Europe array.
        items.put("eu", MainApp.applicationContext.getString(R.string.country_eu));
        items.put("fi", MainApp.applicationContext.getString(R.string.country_fi));
        items.put("fr", MainApp.applicationContext.getString(R.string.country_fr));
        items.put("gb", MainApp.applicationContext.getString(R.string.country_gb));
        items.put("gr", MainApp.applicationContext.getString(R.string.country_gr));
        items.put("hk", MainApp.applicationContext.getString(R.string.country_hk));
        items.put("hr", MainApp.applicationContext.getString(R.string.country_hr));
        items.put("hu", MainApp.applicationContext.getString(R.string.country_hu));
        items.put("id", MainApp.applicationContext.getString(R.string.country_id));
        items.put("ie", MainApp.applicationContext.getString(R.string.country_ie));
        items.put("il", MainApp.applicationContext.getString(R.string.country_il));
        items.put("in", MainApp.applicationContext.getString(R.string.country_in));
        items.put("is", MainApp.applicationContext.getString(R.string.country_is));
        items.put("it", MainApp.applicationContext.getString(R.string.country_it));
        items.put("jo", MainApp.applicationContext.getString(R.string.country_jo));
        items.put("jp", MainApp.applicationContext.getString(R.string.country_jp));
        items.put("ke", MainApp.applicationContext.getString(R.string.country_ke));
        items.put("kr", MainApp.applicationContext.getString(R.string.country_kr));
        items.put("kw", MainApp.applicationContext.getString(R.string.country_kw));
        items.put("lb", MainApp.applicationContext.getString(R.string.country_lb));
        items.put("lk", MainApp.applicationContext.getString(R.string.country_lk));
        items.put("lt", MainApp.applicationContext.getString(R.string.country_lt));
        items.put("lu", MainApp.applicationContext.getString(R.string.country_lu));
        items.put("lv", MainApp.applicationContext.getString(R.string.country_lv));
        items.put("ma", MainApp.applicationContext.getString(R.string.country_ma));
        items.put("mt", MainApp.applicationContext.getString(R.string.country_mt));
        items.put("mu", MainApp.applicationContext.getString(R.string.country_mu));
        items.put("mw", MainApp.applicationContext.getString(R.string.country_mw));
        items.put("mx", MainApp.applicationContext.getString(R.string.country_mx));
        items.put("my", MainApp.applicationContext.getString(R.string.country_my));
        items.put("na", MainApp.applicationContext.getString(R.string.country_na));
        items.put("nl", MainApp.applicationContext.getString(R.string.country_nl));
        items.put("no", MainApp.applicationContext.getString(R.string.country_no));
        items.put("nz", MainApp.applicationContext.getString(R.string.country_nz));
        items.put("om", MainApp.applicationContext.getString(R.string.country_om));
        items.put("pe", MainApp.applicationContext.getString(R.string.country_pe));
        items.put("ph", MainApp.applicationContext.getString(R.string.country_ph));
        items.put("pk", MainApp.applicationContext.getString(R.string.country_pk));
        items.put("pl", MainApp.applicationContext.getString(R.string.country_pl));
        items.put("ps", MainApp.applicationContext.getString(R.string.country_ps));
        items.put("pt", MainApp.applicationContext.getString(R.string.country_pt));
        items.put("qa", MainApp.applicationContext.getString(R.string.country_qa));
        items.put("ro", MainApp.applicationContext.getString(R.string.country_ro));
        items.put("ru", MainApp.applicationContext.getString(R.string.country_ru));
        items.put("rw", MainApp.applicationContext.getString(R.string.country_rw));
        items.put("sa", MainApp.applicationContext.getString(R.string.country_sa));
        items.put("se", MainApp.applicationContext.getString(R.string.country_se));
        items.put("sg", MainApp.applicationContext.getString(R.string.country_sg));
        items.put("si", MainApp.applicationContext.getString(R.string.country_si));
        items.put("sk", MainApp.applicationContext.getString(R.string.country_sk));
        items.put("th", MainApp.applicationContext.getString(R.string.country_th));
        items.put("tn", MainApp.applicationContext.getString(R.string.country_tn));
        items.put("tr", MainApp.applicationContext.getString(R.string.country_tr));
        items.put("tw", MainApp.applicationContext.getString(R.string.country_tw));
        items.put("tz", MainApp.applicationContext.getString(R.string.country_tz));
        items.put("ua", MainApp.applicationContext.getString(R.string.country_ua));
        items.put("us", MainApp.applicationContext.getString(R.string.country_us));
        items.put("ve", MainApp.applicationContext.getString(R.string.country_ve));
        items.put("vn", MainApp.applicationContext.getString(R.string.country_vn));
        items.put("za", MainApp.applicationContext.getString(R.string.country_za));
        items.put("zw", MainApp.applicationContext.getString(R.string.country_zw));
        return items;
    }

    /**
     * Request for all countries, in alphabetical key order: "ae,ar,at,au,..." through "...,za,zw".
     */
    public static String getRequest() {
        return getRequest(getItems());
    }

    /**
     * Only keys are used; for example {de=…, fr=…} gives "de,fr". The order of the result is the
     * iteration order of the given map, so a caller that rebuilds a subset in a LinkedHashMap
     * controls the order of the request.
     */
    public static String getRequest(LinkedHashMap<String, String> items) {
        // A null map and an empty map both give an empty string.
        if (items == null || items.size() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> item : items.entrySet()) {
            // A separator is added only once something has been written, so there is no leading or
            // trailing comma; a single entry such as {us=…} gives "us".
            if (result.length() != 0) {
                result.append(",");
            }
            result.append(item.getKey());
        }
        return result.toString();
    }

    /**
     * Each region getter builds a new array on every call, so a caller may sort or change the
     * result without affecting later calls. In this array "eg" is grouped under Africa and does
     * not appear in the Middle East array.
     */
    public static String[] getAfricaLanguages() {
        return new String[]{
                "dz", "ao", "bj", "bw", "bf", "bi", "cm", "cv", "cf", "td", "km", "cd",
                "cg", "ci", "dj", "eg", "gq", "er", "et", "ga", "gm", "gh", "gn", "gw",
                "ke", "ls", "lr", "ly", "mg", "mw", "ml", "mr", "mu", "yt", "ma", "mz",
                "na", "ne", "ng", "re", "rw", "sh", "st", "sn", "sc", "sl", "so", "za",
                "sd", "sz", "tz", "tg", "tn", "ug", "eh", "zm", "zw"
        };
    }

    /**
     * "cy", "tr" and "ps" are grouped here rather than under Europe or the Middle East, so a
     * filter by region finds them under Asia.
     */
    public static String[] getAsiaLanguages() {
        return new String[]{
                "af", "am", "az", "bd", "bt", "io", "bn", "kh", "cn", "cx", "cc", "cy",
                "ge", "hk", "in", "id", "ir", "jp", "kz", "kp", "kr", "kg", "la", "mo",
                "my", "mv", "mn", "mm", "np", "pk", "ps", "ph", "sg", "lk", "tw", "tj",
                "th", "tl", "tr", "tm", "uz", "vn"
        };
    }

    /**
     * Includes "eu" next to the country codes, so selecting this region can also match the "eu"
     * entry of getItems.
     */
    public static String[] getEuropeLanguages() {
        return new String[]{
                "ax", "al", "ad", "at", "by", "be", "ba", "bg", "hr", "cz", "dk", "ee",
                "eu", "fo", "fi", "fr", "de", "gi", "gr", "gg", "va", "hu", "is", "ie",
                "im", "it", "je", "lv", "li", "lt", "lu", "mk", "mt", "md", "mc", "me",
                "nl", "no", "pl", "pt", "ro", "ru", "sm", "rs", "sk", "si", "es", "sj",
                "se", "ch", "ua", "gb"
        };
    }

    /**
     * Short list: "eg" is not here, and "ps" is in the Asia array instead.
     */
    public static String[] getMeLanguages() {
        return new String[]{
                "bh", "iq", "il", "jo", "kw", "lb", "om", "qa", "sa", "sy", "ae", "ye"
        };
    }

    /**
     * Lists the Central American and Caribbean codes together with "us", "ca" and "mx".
     */
    public static String[] getNaLanguages() {
        return new String[]{
                "ai", "ag", "aw", "bs", "bb", "bz", "bm", "vg", "ca", "ky", "cr", "cu",
                "dm", "do", "sv", "gl", "gd", "gp", "gt", "ht", "hn", "jm", "mq", "mx",
                "ms", "an", "ni", "pa", "pr", "bl", "kn", "lc", "mf", "pm", "vc", "tt",
                "tc", "us", "vi"
        };
    }

    /**
     * Only "au" and "nz" from this array have entries in getItems.
     */
    public static String[] getOceaniaLanguages() {
        return new String[]{
                "as", "au", "ck", "fj", "pf", "gu", "ki", "mh", "fm", "nr", "nc", "nz",
                "nu", "nf", "mp", "pw", "pg", "pn", "ws", "sb", "tk", "to", "tv", "um",
                "vu", "wf"
        };
    }

    /**
     * Each code here except "bo", "fk", "gf", "gy", "py", "sr" and "uy" has an entry in getItems.
     */
    public static String[] getSaLanguages() {
        return new String[]{
                "ar", "bo", "br", "cl", "co", "ec", "fk", "gf", "gy", "py", "pe", "sr",
                "uy", "ve"
        };
    }
}
