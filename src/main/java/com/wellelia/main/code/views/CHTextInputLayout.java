/*
 * Extends the material TextInputLayout with a styled error line and a manual error look for its
 * EditText. Error alignment, capitals and size come from XML attributes or setters, and
 * applyErrorStyle applies them to the library's error TextView. castError switches the field to an
 * error background, a red hint and an optional HTML message, and hideError switches it back; the
 * errorStyleApplied flag pairs the two, so each runs once per cycle. setError and
 * drawableStateChanged put back the color filter the EditText background had before the parent
 * class ran.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.utils.LPBuilder;
import com.google.android.material.textfield.TextInputLayout;

public class CHTextInputLayout extends TextInputLayout {
    private boolean inputErrorCenter = false;
    private boolean inputErrorAllCaps = false;
    /**
     * -1 means no size was given, so applyErrorStyle leaves the library's text size alone; from
     * XML the value is in pixels, and after setInputErrorTextSize it is in sp, as
     * inputErrorTextSizeUnit records.
     */
    private int inputErrorTextSize = -1;
    private int inputErrorTextSizeUnit = TypedValue.COMPLEX_UNIT_PX;
    /**
     * True from castError until hideError; it blocks a second castError and decides whether the
     * setters restyle at once.
     */
    private boolean errorStyleApplied = false;

    public CHTextInputLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public CHTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public CHTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Nullable
    private ColorFilter getBackgroundDefaultColorFilter() {
        EditText editText = getEditText();
        // Reading the filter before the parent class changes the background lets the caller put it
        // back afterwards.
        return editText == null || editText.getBackground() == null ? null : DrawableCompat.getColorFilter(editText.getBackground());
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null && attrs.getAttributeCount() > 0) {
            this.inputErrorCenter = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "input_error_center", this.inputErrorCenter);
            this.inputErrorAllCaps = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "input_error_all_caps", this.inputErrorAllCaps);

            // The size is read in pixels from the styleable array, and recycle in finally releases
            // the array even if reading throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CHTextInputLayout, 0, 0);

            try {
                this.inputErrorTextSize = a.getDimensionPixelSize(2, this.inputErrorTextSize);
            } finally {
                a.recycle();
            }
        }

        if (isErrorEnabled())
            applyErrorStyle();
    }

    /**
     * The error TextView exists only once errors are enabled, which is why this is called from
     * setErrorEnabled(true), and again once the XML attributes are read. Any failure, such as a
     * missing view or an unexpected parent type, is logged and not thrown.
     */
    private void applyErrorStyle() {
        try {
            TextView tv_error = findViewById(R.id.textinput_error);

            FrameLayout container = (FrameLayout) tv_error.getParent();
            // The error line's parent is stretched to full width, so centered gravity centers the
            // text across the whole field.
            container.setLayoutParams(LPBuilder.getLinearLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            if (inputErrorCenter)
                tv_error.setGravity(Gravity.CENTER);
            if (inputErrorAllCaps)
                tv_error.setAllCaps(true);
            if (inputErrorTextSize != -1)
                tv_error.setTextSize(inputErrorTextSizeUnit, inputErrorTextSize);
        } catch(Exception ex) {
            FileLogManager.e(ex);
        }
    }

    private void applyBackgroundFilter(ColorFilter filter) {
        EditText editText = getEditText();
        if (editText != null && editText.getBackground() != null)
            editText.getBackground().setColorFilter(filter);
    }

    public void castError(String error) {
        // A null message, an error already shown or a style already applied makes this a no-op, so
        // hideError must run before a new error can be cast.
        if(error == null || this.getError() != null || errorStyleApplied)
            return;

        EditText editText = getEditText();
        if (editText == null || editText.getContext() == null)
            return;

        errorStyleApplied = true;

        // A blank message marks the field red without error text; for example "  " trims to empty
        // and clears the error line, while any other text is passed through Helper.fromHtml and
        // shown.
        if (error.trim().equals("")) {
            setError(null);
            editText.setBackground(ContextCompat.getDrawable(editText.getContext(), R.drawable.authorize_error_edittext_bg));
            editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.colorError));
            this.setHintTextAppearance(R.style.error_appearance);
        } else {
            this.setError(Helper.fromHtml(error));
            editText.setBackground(ContextCompat.getDrawable(editText.getContext(), R.drawable.authorize_error_edittext_bg));
            editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.colorError));
            this.setHintTextAppearance(R.style.error_appearance);
        }
    }

    @Override
    protected void drawableStateChanged() {
        // super may set its own filter on the EditText background for the new state; capturing the
        // old filter first and setting it again afterwards undoes that change.
        ColorFilter originColorFilter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();
        applyBackgroundFilter(originColorFilter);
    }

    public void hideError() {
        if(this.getError() == null && !errorStyleApplied)
            return;

        EditText editText = getEditText();
        // Resetting needs a style applied by castError, also one with a blank message and no text.
        if (editText == null || editText.getContext() == null || !errorStyleApplied)
            return;

        errorStyleApplied = false;
        this.setError(null);
        editText.setBackground(ContextCompat.getDrawable(editText.getContext(), R.drawable.authorize_edittext_bg));
        editText.setHintTextColor(ContextCompat.getColor(editText.getContext(), R.color.colorAuthorizeHintText));
        this.setHintTextAppearance(0);
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        // Same capture and restore as drawableStateChanged, so raising or clearing an error leaves
        // the background's filter as it was.
        ColorFilter originColorFilter = getBackgroundDefaultColorFilter();
        super.setError(error);
        applyBackgroundFilter(originColorFilter);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        if (!enabled)
            return;
        applyErrorStyle();
    }

    public void setInputErrorAllCaps(boolean allCaps) {
        this.inputErrorAllCaps = allCaps;

        // The new setting reaches the error view at once only while castError's style is active;
        // otherwise it waits for the next applyErrorStyle call.
        if (errorStyleApplied)
            applyErrorStyle();
    }

    public void setInputErrorCenter(boolean errorCenter) {
        this.inputErrorCenter = errorCenter;

        if (errorStyleApplied)
            applyErrorStyle();
    }

    /**
     * Also switches the unit to sp, so 12 passed here means 12 sp, while 12 read from XML means 12
     * pixels.
     */
    public void setInputErrorTextSize(int errorTextSize) {
        this.inputErrorTextSize = errorTextSize;
        this.inputErrorTextSizeUnit = TypedValue.COMPLEX_UNIT_SP;

        if (errorStyleApplied)
            applyErrorStyle();
    }
}
