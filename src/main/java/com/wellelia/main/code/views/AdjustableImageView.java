/*
 * An ImageView that, with adjustViewBounds on, sizes itself from the drawable's aspect ratio when
 * exactly one measure spec is EXACTLY. setAdjustViewBounds is overridden to cache the flag that
 * onMeasure reads. When any ancestor delays child pressed state, the computed side is used as is.
 * Otherwise it is capped by the size the parent offered. Every other case uses the standard
 * ImageView measurement.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

public class AdjustableImageView extends AppCompatImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }
    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    private boolean hasDelayedPressedParent () {

        // Walks up through every ViewGroup ancestor and stops at the first non-ViewGroup parent or
        // at the root.
        for (
                ViewParent p = getParent();
                (p != null && p instanceof ViewGroup);
                p = p.getParent()) {
            ViewGroup p_group = (ViewGroup) p;

            if (p_group.shouldDelayChildPressedState()) { return true; }
        }

        return false;
    }

    boolean adjustBounds;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable d = getDrawable();

        // With no drawable there is no aspect ratio, so default measuring applies.
        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (adjustBounds) {
            final int dw = d.getIntrinsicWidth();
            final int dh = d.getIntrinsicHeight();

            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                // Example: a 200x100 drawable with height exactly 300 gives w = 200*300/100 = 600.
                // That is capped to widthSize unless an ancestor delays the pressed state.
                final int w = dw * heightSize / dh;
                if (hasDelayedPressedParent()) {
                    setMeasuredDimension(w, heightSize);
                }
                else {
                    setMeasuredDimension(Math.min(w, widthSize), Math.min(heightSize, heightSize));
                }
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                // Example: a 200x100 drawable with width exactly 300 gives h = 100*300/200 = 150.
                final int h = dh * widthSize / dw;
                if (hasDelayedPressedParent()) {
                    setMeasuredDimension(widthSize, h);
                }
                else {
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(h, heightSize));
                }
            } else {
                // When both dimensions or neither are exact, the standard measurement applies.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustBounds) { // cache this for our use
        // The flag is stored before delegating, so onMeasure sees the same value as the
        // superclass.
        this.adjustBounds = adjustBounds;
        super.setAdjustViewBounds(adjustBounds);
    }
}
