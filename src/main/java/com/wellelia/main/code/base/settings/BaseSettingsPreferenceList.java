/*
 * List preference shown with the same element layout as BaseSettingsPreference; choosing and
 * storing a value is inherited unchanged.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.ListPreference;

import com.wellelia.main.R;

public class BaseSettingsPreferenceList extends ListPreference {

    public BaseSettingsPreferenceList(Context context) {
        super(context);
        setLayoutResource(R.layout.base_settings_preference_element);
    }
}
