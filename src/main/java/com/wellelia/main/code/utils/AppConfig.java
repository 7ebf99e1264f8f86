/*
 * Loads and caches the app's branding configuration as an IBaseConfig.
 */
package com.wellelia.main.code.utils;

import androidx.annotation.NonNull;

import com.wellelia.main.MainApp;
import com.wellelia.main.code.interfaces.IBaseConfig;
import com.wellelia.main.code.managers.FileLogManager;

public class AppConfig {
	private static IBaseConfig config;
	
	@NonNull public static IBaseConfig instance() {
		if (config != null) return config;

		try {
			String configName = MainApp.applicationContext.getPackageName() + ".BrandingConfig";
			// Every ".dev" is removed, so package a.b.dev looks up a.b.BrandingConfig.
			configName = configName.replace(".dev", "");

            // On any failure or wrong type, config stays unset, so the next call retries.
            Object configInstance = Class.forName(configName).newInstance();
            if (configInstance instanceof IBaseConfig) {
				config = (IBaseConfig) configInstance;
				return config;
			}
		} catch (Exception e) {
			FileLogManager.e(e);
		}

		return null;
	}
}
