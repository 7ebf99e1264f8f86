/*
 * Migrates user settings from an older SQLite preferences database in the app's files directory
 * into BasePreferencesManager, guarded by the XAMARIN_IMPORT flag. init reads every Key/Value row
 * of UserPreferenceItemDB into a map. It translates selected entries into typed Bundle values
 * (language, night mode, notification toggles, calendar interval and timezone offset) and hands
 * the bundle to BasePreferencesManager.setBundle. The two private helpers gate the import. If the
 * file is missing or does not open as SQLite, the bundle carries only the cleared flag.
 */
package com.wellelia.main.code.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;

import com.wellelia.main.MainApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class XamarinImportManager {

    /**
     * True only if the file opens read-only as SQLite; db stays null when openDatabase throws
     * SQLiteException.
     */
    private static boolean isSqliteDatabase(String path) {
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            db.close();
        } catch (SQLiteException e) {
        }
        return db != null;
    }

    /**
     * Any exception during the check counts as the file being absent.
     */
    private static boolean fileExists(String file) {
        try {
            File f = new File(file);
            return f.exists();
        } catch (Exception ignored) {
            return false;
        }
    }

    public static void init() {
        // Defaults to true, so the first run attempts the import; the bundle below always puts the
        // flag as false.
        boolean xamarinImport = BasePreferencesManager.getBoolean("XAMARIN_IMPORT", true);
        if (!xamarinImport) return;

        String dbPath = MainApp.applicationContext.getApplicationInfo().dataDir + "/files/user_prefference";
        Bundle bundle = new Bundle();

        bundle.putBoolean("XAMARIN_IMPORT", false);

        if (fileExists(dbPath) && isSqliteDatabase(dbPath)) {
            // Put only when the old database exists, marking the user as not launching for the
            // first time.
            bundle.putBoolean("FIRST_LAUNCH_CONDITION", false);

            Cursor preferencesCursor = null;
            // Opened read-write outside the try, so a failure here leaves init before setBundle is
            // reached.
            SQLiteDatabase preferencesDatabase = SQLiteDatabase.openDatabase(dbPath, null, 0);
            try {
                preferencesCursor = preferencesDatabase.rawQuery("SELECT * FROM UserPreferenceItemDB", null);
                if (preferencesCursor != null && preferencesCursor.getCount() > 0 && preferencesCursor.moveToFirst()) {
                    Map<String, String> tempMap = new HashMap<>();

                    // If a key repeats, the later row's value wins in the map.
                    while (!preferencesCursor.isAfterLast()) {
                        String key = preferencesCursor.getString(preferencesCursor.getColumnIndex("Key"));
                        String value = preferencesCursor.getString(preferencesCursor.getColumnIndex("Value"));
                        tempMap.put(key, value);

                        preferencesCursor.moveToNext();
                    }

                    if (tempMap.containsKey("analytics_language")) {
                        bundle.putString("LANG_VALUE", tempMap.get("analytics_language"));
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // True only for the exact value "1"; below API 21 no NIGHT_MODE entry is
                        // put at all.
                        bundle.putBoolean("NIGHT_MODE", tempMap.containsKey("night_mode") && tempMap.get("night_mode").equals("1"));
                    }

                    // A missing key leaves the notification enabled; a present key enables it only
                    // when its value is "1".
                    bundle.putBoolean("TECH_NOTIFICATIONS", !tempMap.containsKey("subscribed_tech") || tempMap.get("subscribed_tech").equals("1"));
                    bundle.putBoolean("FUND_NOTIFICATIONS", !tempMap.containsKey("subscribed_fund") || tempMap.get("subscribed_fund").equals("1"));
                    bundle.putBoolean("VIDEO_NOTIFICATIONS", !tempMap.containsKey("subscribed_video") || tempMap.get("subscribed_video").equals("1"));
                    bundle.putBoolean("EVENT_NOTIFICATIONS", !tempMap.containsKey("subscribed_additional") || tempMap.get("subscribed_additional").equals("1"));

                    if (tempMap.containsKey("subscribed_calendar_time_key")) {
                        String temp = tempMap.get("subscribed_calendar_time_key");
                        if (temp != null) {
                            // Odd intervals are lowered to the ten below, and "none" or "" becomes
                            // "0m". Then "m" is appended unless the value already contains one.
                            // For example, "15" becomes "10m", "30" becomes "30m" and "none"
                            // becomes "0m".
                            switch (temp) {
                                case "15":
                                    temp = "10";
                                    break;
                                case "25":
                                    temp = "20";
                                    break;
                                case "35":
                                    temp = "30";
                                    break;
                                case "45":
                                    temp = "40";
                                    break;
                                case "55":
                                    temp = "50";
                                    break;
                                case "none":
                                case "":
                                    temp = "0m";
                                    break;
                            }
                            bundle.putString("CALENDAR_NOTIFICATIONS_INTERVAL", temp.contains("m") ? temp : temp + "m");
                        }
                    }

                    if (tempMap.containsKey("analytics_timezone")) {
                        // Converts hours to whole minutes: "5.5" gives 330 and "-3.75" gives -225,
                        // since the int cast truncates toward zero.
                        if (!tempMap.get("analytics_timezone").trim().equals("")) {
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below ignores; entries already put into the bundle remain.
                            float offset = Float.valueOf(tempMap.get("analytics_timezone"));
                            bundle.putString("TIMEZONE_VALUE", String.valueOf((int) (offset * 60f)));
                        }
                    }
                }
            } catch (SQLiteException | NumberFormatException ignored) {
            } finally {
                if (preferencesCursor != null) {
                    preferencesCursor.close();
                }
            }

            // Closed after the cursor, in the finally block above, has been released.
            if (preferencesDatabase != null && preferencesDatabase.isOpen()) {
                preferencesDatabase.close();
            }
        }

        // Runs whether or not an old database was found, so the cleared XAMARIN_IMPORT flag is
        // always handed over.
        BasePreferencesManager.setBundle(bundle, true);
    }
}
