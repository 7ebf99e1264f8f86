/*
 * Preference whose only change is the bottom divider layout, so a divider can sit in a preference
 * list as an ordinary entry.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.wellelia.main.R;

public class BaseSettingsPreferenceBottomDivider extends Preference {

    public BaseSettingsPreferenceBottomDivider(Context context) {
        super(context);
        setLayoutResource(R.layout.view_bottom_divider);
    }
}
