/*
 * Wraps the app's default SharedPreferences in static getters and setters, so any class can read
 * and write settings by key without holding a Context. Most methods go through getPreferences,
 * which caches the store opened from MainApp.applicationContext, so that context must be set
 * before the first call. The two Context-taking helpers bypass that cache. The DEFAULT_ constants
 * and setDefaults seed first-run values, while setDateFilterInterval and the string-array helpers
 * set the stored formats that DateFilterManager and list settings read back.
 */
package com.wellelia.main.code.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.objects.DateIntervalElement;

public class BasePreferencesManager {
    /**
     * Defaults for settings keys. setDefaults writes literal values that match these, so changing
     * a constant here does not change what gets stored on first run.
     */
    public static final String DEFAULT_TABLE_CONVERTER_CURRENCY= "USD";
    public static final String DEFAULT_FIRST_CONVERTER_CURRENCY= "EUR";
    public static final String DEFAULT_SECOND_CONVERTER_CURRENCY= "USD";
    public static final String DEFAULT_CONVERTER_CURRENCIES= "";

    public static final String DEFAULT_ALL_ANAL_ORDER= "created_at";
    public static final String DEFAULT_ALL_ANAL_PAIR_LIKE= "";
    public static final int DEFAULT_ALL_ANAL_DATE_INTERVAL= 0;
    public static final String DEFAULT_ALL_ANAL_DATE_FROM= "--";
    public static final String DEFAULT_ALL_ANAL_DATE_TO= "--";

    public static final String DEFAULT_TECH_ANAL_ORDER= "created_at";
    public static final String DEFAULT_TECH_ANAL_PAIR_LIKE= "";
    public static final int DEFAULT_TECH_ANAL_DATE_INTERVAL= 0;
    public static final String DEFAULT_TECH_ANAL_DATE_FROM= "--";
    public static final String DEFAULT_TECH_ANAL_DATE_TO= "--";

    public static final String DEFAULT_FUND_ANAL_ORDER= "created_at";
    public static final String DEFAULT_FUND_ANAL_PAIR_LIKE= "";
    public static final int DEFAULT_FUND_ANAL_DATE_INTERVAL= 0;
    public static final String DEFAULT_FUND_ANAL_DATE_FROM= "--";
    public static final String DEFAULT_FUND_ANAL_DATE_TO= "--";

    public static final String DEFAULT_VIDEO_ANAL_PAIR_LIKE= "";
    public static final int DEFAULT_VIDEO_ANAL_DATE_INTERVAL= 0;
    public static final String DEFAULT_VIDEO_ANAL_DATE_FROM= "--";
    public static final String DEFAULT_VIDEO_ANAL_DATE_TO= "--";

    public static final String DEFAULT_SIGNALS_FILTER= "all";
    public static final String DEFAULT_SIGNALS_BOPTIONS= "0";

    public static final String DEFAULT_CALENDAR_PRIORITY= "1,2,3";
    public static final String DEFAULT_CALENDAR_COUNTRIES= "";

    public static final String DEFAULT_HOLIDAYS_COUNTRIES= "";

    public static final int DEFAULT_DIVIDENDS_DATE_INTERVAL= 0;
    public static final String DEFAULT_DIVIDENDS_DATE_FROM= "--";
    public static final String DEFAULT_DIVIDENDS_DATE_TO= "--";

    public static final boolean DEFAULT_XAMARIN_IMPORT= true;
    public static final boolean DEFAULT_FIRST_LAUNCH_CONDITION = true;
    public static final boolean DEFAULT_TECH_NOTIFICATIONS= false;
    public static final boolean DEFAULT_FUND_NOTIFICATIONS= false;
    public static final boolean DEFAULT_VIDEO_NOTIFICATIONS= false;
    public static final boolean DEFAULT_EVENT_NOTIFICATIONS= false;
    public static final String DEFAULT_CALENDAR_NOTIFICATIONS_INTERVAL= "0m";

    public static final boolean DEFAULT_SIGNALS_CLASSIC_VIEW = false;

    public static final boolean DEFAULT_NIGHT_MODE = false;
    public static final int DEFAULT_ARTICLES_FONT_SIZE = 14;
    public static final boolean DEFAULT_SOUND_NOTIFICATIONS = false;

    public static final String DEFAULT_METATRADER_SERVER = "";

    /**
     * Cached store, filled lazily by getPreferences. It is volatile so a thread reading it after
     * another thread assigned it sees the assigned reference.
     */
    private static volatile SharedPreferences preferences;

    /**
     * Each IfAbsent helper checks the saved store, not the editor's pending changes, so a key
     * queued earlier in the same edit still counts as absent.
     */
    private static void putIntIfAbsent(SharedPreferences.Editor editor, String key, int value) { if (!BasePreferencesManager.getPreferences().contains(key)) editor.putInt(key, value); }
    private static void putStringIfAbsent(SharedPreferences.Editor editor, String key, String value) { if (!BasePreferencesManager.getPreferences().contains(key)) editor.putString(key, value); }
    private static void putBooleanIfAbsent(SharedPreferences.Editor editor, String key, boolean value) { if (!BasePreferencesManager.getPreferences().contains(key)) editor.putBoolean(key, value); }

    @NonNull
    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(MainApp.applicationContext);
        }
        return preferences;
    }

    @NonNull
    private static SharedPreferences getPreferencesFor(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return BasePreferencesManager.getPreferences().getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue, Context context) {
        return BasePreferencesManager.getPreferencesFor(context).getBoolean(key, defaultValue);
    }

    /**
     * Picks the initial signals pair from the app language: "ru" gives "USDRUB" and any other
     * language gives "EURUSD". setDefaults stores the result only once, so a later language change
     * leaves a saved pair as it is.
     */
    public static String getDefaultSignalsPickerPair() {
        String lang = Helper.getLanguage();

        return lang.equals("ru") ? "USDRUB" : "EURUSD";
    }

    public static float getFloat(String key, float defaultValue) {
        return BasePreferencesManager.getPreferences().getFloat(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) { return BasePreferencesManager.getPreferences().getInt(key, defaultValue); }

    /**
     * Returns the stored string split and trimmed: " EUR , USD " with delimiter "," gives
     * {"EUR","USD"}. An absent or empty value gives an empty array, and a value without the
     * delimiter comes back as one trimmed item. split treats the delimiter as a regular expression
     * and drops trailing empty pieces, so "a,b," yields two items.
     */
    public static String[] getSplittedValues(String key, String delimiter) {
        String value = BasePreferencesManager.getPreferences().getString(key, "");
        if (value != null && value.length() > 0) {
            if (!value.contains(delimiter)) return new String[] {value.trim()};
            String[] arr = value.split(delimiter);
            if (arr != null && arr.length > 0) for (int i = 0; i < arr.length; i++) { arr[i] = arr[i].trim(); }
            return arr;
        }
        return new String[] {};
    }

    public static String getString(String key, String defaultValue) {
        return BasePreferencesManager.getPreferences().getString(key, defaultValue);
    }

    /**
     * Reads a comma-joined list written by setStringArray, and a blank or absent value gives an
     * empty array. Unlike getSplittedValues the items are not trimmed, so "a, b" yields "a" and "
     * b".
     */
    public static String[] getStringArray(String key) {
        String v = BasePreferencesManager.getPreferences().getString(key, "");
        if (v == null || v.trim().equals("")) return new String[] {};
        return (!v.contains(",") ? new String[] {v} : v.split(","));
    }

    @SuppressLint("ApplySharedPref")
    public static boolean removeAllImmediately() {
        return BasePreferencesManager.getPreferences().edit().clear().commit();
    }

    public static void setBoolean(String key, boolean value) {
        BasePreferencesManager.setBoolean(key, value, false);
    }

    public static void setBundle(Bundle bundle) {
        BasePreferencesManager.setBundle(bundle, false);
    }

    public static void setCurrencyConverterValues(String first, String second) {
        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        editor.putString("FIRST_CONVERTER_CURRENCY", first);
        editor.putString("SECOND_CONVERTER_CURRENCY", second);
        editor.apply();
    }

    /**
     * Stores a date-filter choice as its index plus date-only bounds, stripping the time suffixes
     * that DateFilterManager.getDateInterval appends: "yyyy-MM-dd 00:00:00" becomes "yyyy-MM-dd".
     * The element is changed in place, so the caller also sees the stripped bounds. A null element
     * writes nothing.
     */
    public static void setDateFilterInterval(DateIntervalElement dateInterval, String keyIndex, String keyFrom, String keyTo) {
        if (dateInterval == null) return;
        dateInterval.setFrom(dateInterval.getFrom().replace(" 00:00:00", ""));
        dateInterval.setTo(dateInterval.getTo().replace(" 23:59:59", ""));

        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        editor.putInt(keyIndex, dateInterval.getIndex());
        editor.putString(keyFrom, dateInterval.getFrom());
        editor.putString(keyTo, dateInterval.getTo());
        editor.apply();
    }

    /**
     * Seeds only the settings that have no saved value yet and leaves values already chosen
     * untouched. All writes go out in one apply at the end. Calling it on every start only fills
     * keys that were added since the last run.
     */
    public static void setDefaults() {
        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        BasePreferencesManager.putBooleanIfAbsent(editor, "XAMARIN_IMPORT", true);
        BasePreferencesManager.putBooleanIfAbsent(editor, "FIRST_LAUNCH_CONDITION", true);
        BasePreferencesManager.putStringIfAbsent(editor, "ALL_ANAL_ORDER", "created_at");
        BasePreferencesManager.putStringIfAbsent(editor, "ALL_ANAL_PAIR_LIKE", "");
        BasePreferencesManager.putIntIfAbsent(editor, "ALL_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.putStringIfAbsent(editor, "ALL_ANAL_DATE_FROM", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "ALL_ANAL_DATE_TO", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "TECH_ANAL_ORDER", "created_at");
        BasePreferencesManager.putStringIfAbsent(editor, "TECH_ANAL_PAIR_LIKE", "");
        BasePreferencesManager.putIntIfAbsent(editor, "TECH_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.putStringIfAbsent(editor, "TECH_ANAL_DATE_FROM", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "TECH_ANAL_DATE_TO", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "FUND_ANAL_ORDER", "created_at");
        BasePreferencesManager.putStringIfAbsent(editor, "FUND_ANAL_PAIR_LIKE", "");
        BasePreferencesManager.putIntIfAbsent(editor, "FUND_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.putStringIfAbsent(editor, "FUND_ANAL_DATE_FROM", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "FUND_ANAL_DATE_TO", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "VIDEO_ANAL_PAIR_LIKE", "");
        BasePreferencesManager.putIntIfAbsent(editor, "VIDEO_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.putStringIfAbsent(editor, "VIDEO_ANAL_DATE_FROM", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "VIDEO_ANAL_DATE_TO", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "SIGNALS_FILTER", "all");
        BasePreferencesManager.putStringIfAbsent(editor, "SIGNALS_BOPTIONS", "0");
        // SIGNALS_TIMEFRAME has no DEFAULT_ constant, so its first-run value exists only here.
        BasePreferencesManager.putStringIfAbsent(editor, "SIGNALS_TIMEFRAME", "m1");
        BasePreferencesManager.putStringIfAbsent(editor, "CALENDAR_PRIORITY", "1,2,3");
        BasePreferencesManager.putStringIfAbsent(editor, "CALENDAR_COUNTRIES", "");
        BasePreferencesManager.putStringIfAbsent(editor, "HOLIDAYS_COUNTRIES", "");
        BasePreferencesManager.putStringIfAbsent(editor, "CONVERTER_CURRENCIES", "");
        BasePreferencesManager.putIntIfAbsent(editor, "DIVIDENDS_DATE_INTERVAL", 0);
        BasePreferencesManager.putStringIfAbsent(editor, "DIVIDENDS_DATE_FROM", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "DIVIDENDS_DATE_TO", "--");
        BasePreferencesManager.putStringIfAbsent(editor, "FIRST_CONVERTER_CURRENCY", "EUR");
        BasePreferencesManager.putStringIfAbsent(editor, "SECOND_CONVERTER_CURRENCY", "USD");
        BasePreferencesManager.putStringIfAbsent(editor, "TABLE_CONVERTER_CURRENCY", "USD");
        BasePreferencesManager.putBooleanIfAbsent(editor, "TECH_NOTIFICATIONS", false);
        BasePreferencesManager.putBooleanIfAbsent(editor, "FUND_NOTIFICATIONS", false);
        BasePreferencesManager.putBooleanIfAbsent(editor, "VIDEO_NOTIFICATIONS", false);
        BasePreferencesManager.putBooleanIfAbsent(editor, "EVENT_NOTIFICATIONS", false);
        BasePreferencesManager.putStringIfAbsent(editor, "CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        BasePreferencesManager.putBooleanIfAbsent(editor, "SOUND_NOTIFICATIONS", false);
        BasePreferencesManager.putBooleanIfAbsent(editor, "SIGNALS_CLASSIC_VIEW", false);
        BasePreferencesManager.putBooleanIfAbsent(editor, "NIGHT_MODE", false);
        BasePreferencesManager.putIntIfAbsent(editor, "ARTICLES_FONT_SIZE", 14);
        BasePreferencesManager.putStringIfAbsent(editor, "METATRADER_SERVER", "");
        // Evaluated now, so the stored pair follows the language at the moment this key is first
        // seeded.
        BasePreferencesManager.putStringIfAbsent(editor, "SIGNALS_PICKER_PAIR", BasePreferencesManager.getDefaultSignalsPickerPair());

        editor.apply();
    }

    public static void setInt(String key, int value) {
        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setString(String key, String value) {
        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Joins the items with commas so getStringArray can split them again. A null key or array
     * writes nothing, and an empty array stores "". An item that contains a comma comes back as
     * extra items: {"a,b","c"} reads back as {"a","b","c"}.
     */
    public static void setStringArray(String key, String[] array) {
        if (key == null || array == null) return;

        String value = "";
        if (array.length == 0) {
            value = "";
        }
        else if (array.length == 1) {
            value = array[0];
        }
        else {
            StringBuilder builder = new StringBuilder();
            for (String item: array) {
                // The comma goes before every item except the first, judged by the builder's
                // length. An empty first item leaves the builder empty, so no comma precedes the
                // second item: {"","x"} stores "x".
                if (builder.length() != 0) builder.append(",");
                builder.append(item);
            }

            value = builder.toString();
        }

        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * With commit the write happens synchronously and blocks the calling thread. With apply the
     * value changes in memory at once and reaches disk in the background. The two-argument
     * setBoolean and setBundle overloads pass false and so use apply.
     */
    public static void setBoolean(String key, boolean value, boolean commit) {
        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        editor.putBoolean(key, value);
        if (commit) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }

    /**
     * Copies Boolean, String, Integer and Float values into one edit. Values of other types, such
     * as Long or Double, are skipped without notice, and so are null values. A null or empty
     * bundle returns before an editor is opened.
     */
    public static void setBundle(Bundle bundle, boolean commit) {
        if (bundle == null || bundle.size() == 0) return;

        SharedPreferences.Editor editor = BasePreferencesManager.getPreferences().edit();
        for (String key : bundle.keySet()) {
            if (bundle.get(key) instanceof Boolean) editor.putBoolean(key, bundle.getBoolean(key));
            else if (bundle.get(key) instanceof String) editor.putString(key, bundle.getString(key));
            else if (bundle.get(key) instanceof Integer) editor.putInt(key, bundle.getInt(key));
            else if (bundle.get(key) instanceof Float) editor.putFloat(key, bundle.getFloat(key));
        }
        if (commit) {
            editor.commit();
        }
        else {
            editor.apply();
        }
    }
}
