/*
 * A FrameLayout holding one PassiveRadioButton that only displays a state. The button is made
 * neither clickable nor focusable, so touches are left to this container and its parents. Callers
 * drive it through setText and setValue. The button tint is the passive color when unchecked and
 * the alternate accent color when checked.
 */
package com.wellelia.main.code.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.Helper;

public class AlertRadioView extends FrameLayout {

    private PassiveRadioButton radioButton;

    public AlertRadioView(@NonNull Context context) {
        super(context);
        init(context);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public AlertRadioView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlertRadioView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("RestrictedApi")
    public void init (@NonNull Context context) {
        radioButton = new PassiveRadioButton(context);

        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        radioButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText));

        // With these off, the button does not consume taps, and the enclosing views' click
        // handling receives them.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        radioButton.setFocusableInTouchMode(false);

        // Dropping the background removes the button's own press feedback. The 6 dp left padding
        // spaces the text from the circle.
        radioButton.setBackground(null);
        radioButton.setPadding(Helper.getDp(6), 0, 0, 0);

        ColorStateList color;
        // A ColorStateList uses the first matching entry. "-state_checked" means not checked, so
        // each state maps to exactly one color.
        color = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked}, // unchecked
                        new int[]{android.R.attr.state_checked}  // checked
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.colorPassiveControl),
                        ContextCompat.getColor(context, R.color.colorAccentAlt)

                }
        );

        // setSupportButtonTintList is restricted library API, which is why init carries the lint
        // suppression.
        radioButton.setSupportButtonTintList (color);

        // The button fills the container's width and wraps its height.
        addView(radioButton, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    public void setText (String text) {
        radioButton.setText(text);
    }

    public void setValue(boolean value) {
        radioButton.setChecked(value);
    }
}
