/*
 * Category header that only swaps in the base settings category layout; grouping of child
 * preferences is inherited unchanged.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.PreferenceCategory;

import com.wellelia.main.R;

public class BaseSettingsPreferenceCategory extends PreferenceCategory {

    public BaseSettingsPreferenceCategory(Context context) {
        super(context);
        setLayoutResource(R.layout.base_settings_preference_category_element);
    }
}
