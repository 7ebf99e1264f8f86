/*
 * Application entry point. Once per process, in this order, it keeps the application context in a
 * static field, imports settings from the old install, fills preference defaults, applies the
 * stored day or night mode and starts Firebase.
 */
package com.wellelia.main;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.XamarinImportManager;

public class MainApp extends Application {
    public static Context applicationContext;

    /**
     * The old install's settings are imported before anything caches the language or time zone,
     * then the defaults fill whatever is still unset.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();

        XamarinImportManager.init();
        BasePreferencesManager.setDefaults();
        // Runs after the import and the defaults, so the mode comes from the imported or default
        // preference.
        setNightMode();
        FirebaseApp.initializeApp(this);
    }

    public static boolean isNightMode() {
        return BasePreferencesManager.getBoolean("NIGHT_MODE", BasePreferencesManager.DEFAULT_NIGHT_MODE);
    }

    public static void setNightMode() {
        // Only two modes are used: the stored flag picks night or day and never follows the
        // system.
        AppCompatDelegate.setDefaultNightMode(isNightMode() ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
