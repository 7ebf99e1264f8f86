/*
 * Checkbox preference drawn with the switch layout, with the same summary swap as
 * BaseSettingsPreference. Text set while enabled is remembered, and setEnableAction shows
 * disabledMessage or restores that text.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.wellelia.main.R;

public class BaseSettingsPreferenceSwitch extends CheckBoxPreference {

    private String enabledSummary;
    private String disabledMessage;

    public BaseSettingsPreferenceSwitch(Context context) {
        super(context);
        setLayoutResource(R.layout.base_settings_preference_switch);
    }

    public void setDisabledMessage(String value) {
        disabledMessage = value;
    }

    /**
     * Nothing is swapped until a summary has been set while enabled and a disabled message exists;
     * before that, only the enabled flag changes.
     */
    public void setEnableAction(boolean actionEnable) {
        this.setEnabled(actionEnable);
        if (enabledSummary != null && disabledMessage != null) {
            this.setSummary(!actionEnable ? disabledMessage : enabledSummary);
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        // Remember the summary shown while enabled so it can be restored later
        if (this.isEnabled() && summary != null) {
            enabledSummary = summary.toString();
        }
        super.setSummary(summary);
    }
}
