/*
 * Settings row drawn with the shared element layout that can swap its summary for a disabled
 * message. setSummary remembers any non-null text set while enabled, and setEnableAction switches
 * between that text and the message.
 */
package com.wellelia.main.code.base.settings;

import android.content.Context;

import androidx.preference.Preference;

import com.wellelia.main.R;

public class BaseSettingsPreference extends Preference {

    private String enabledSummary;
    private String disabledMessage;

    public BaseSettingsPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.base_settings_preference_element);
    }

    public void setDisabledMessage(String value) {
        disabledMessage = value;
    }

    /**
     * The enabled state changes first. When disabling, the disabled message is then set while
     * isEnabled() is false, so it is not remembered as the enabled summary. Until both texts
     * exist, only the enabled flag changes.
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
        if (this.isEnabled()) {
            if (summary != null) {
                enabledSummary = summary.toString();
            }
        }
        super.setSummary(summary);
    }
}
