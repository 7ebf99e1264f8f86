/*
 * Preference whose only change is the divider layout, so a plain divider can sit in a preference
 * list as an entry.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.wellelia.main.R;

public class BaseSettingsPreferenceDivider extends Preference {

    public BaseSettingsPreferenceDivider(Context context) {
        super(context);
        setLayoutResource(R.layout.view_divider);
    }
}
