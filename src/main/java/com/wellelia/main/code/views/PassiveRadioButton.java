/*
 * A radio button that clicking cannot check or uncheck, because toggle() does nothing. It also
 * skips the offscreen layer for alpha.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class PassiveRadioButton extends AppCompatRadioButton {
    public PassiveRadioButton(Context context) {
        super(context);
    }

    public PassiveRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PassiveRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * setChecked is not overridden, so code can still change the state directly.
     */
    @Override
    public void toggle() {
        // Clicks do not change the checked state
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
