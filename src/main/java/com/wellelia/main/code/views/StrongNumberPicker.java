/*
 * A NumberPicker that, on releases before Lollipop only, restyles itself through reflection on
 * private NumberPicker fields. Every constructor calls applyStyle. It replaces the selection
 * divider with a solid color and copies the input field's color, size and typeface into the paint
 * used for the wheel. Any reflection failure is printed, and the picker keeps its default look.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.wellelia.main.R;

import java.lang.reflect.Field;

public class StrongNumberPicker extends NumberPicker {
    public StrongNumberPicker(Context context) {
        super(context);
        applyStyle();
    }

    /**
     * Later releases keep the stock styling untouched.
     */
    private void applyStyle() {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
            setDividerColor();
            setSelectorPaintColor();
        }
    }

    /**
     * Writes a ColorDrawable into the private mSelectionDivider field. setAccessible is needed
     * because the field is private.
     */
    private void setDividerColor(){
        try {
            Field selectionDividerField = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if(selectionDividerField!=null){
                selectionDividerField.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.colorNumberPickerDivider));
                selectionDividerField.set(this, colorDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setSelectorPaintColor(){
        int color = ContextCompat.getColor(this.getContext(), R.color.colorPrimaryText);
        // The child count is read once, after the base constructor has added the picker's
        // children.
        final int count = this.getChildCount();
        try {
            // mSelectorWheelPaint is the paint used to draw the scrolling numbers, so changes here
            // alter the wheel text.
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            if(selectorWheelPaintField!=null){
                selectorWheelPaintField.setAccessible(true);
                for (int i = 0; i < count; i++) {
                    final View child = this.getChildAt(i);
                    // Styles only the first EditText child, setting its color and 16sp size before
                    // the paint copies them.
                    if (child instanceof EditText) {
                        ((EditText) child).setTextColor(color);
                        ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        Paint paint = (Paint) selectorWheelPaintField.get(this);
                        paint.setColor(color);
                        // getTextSize returns pixels, the unit Paint expects. For example, 16sp at
                        // a scale of 2.0 becomes 32px.
                        paint.setTextSize (((EditText) child).getTextSize ());
                        paint.setTypeface (((EditText) child).getTypeface());
                        // Redraws so the wheel picks up the new paint at once.
                        this.invalidate();
                        break;
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public StrongNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public StrongNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
