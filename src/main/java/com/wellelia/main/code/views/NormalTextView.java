/*
 * A plain TextView that can set text through a precomputed-text future, skipping the work when the
 * text is unchanged. It reports no overlapping rendering, so alpha changes draw without an
 * offscreen layer.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

public class NormalTextView extends AppCompatTextView {
    public NormalTextView(Context context) {
        super(context);
        initView();
    }

    public void setTextInBg(CharSequence text){
        // Returns early when the current text equals the new one, so layout is not recomputed.
        if(getText().equals(text)){
            return;
        }
        setTextFuture(PrecomputedTextCompat.getTextFuture(
                text,
                TextViewCompat.getTextMetricsParams(this), /* executor */ null));
    }

    public NormalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NormalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Called by each constructor as a shared setup point.
     */
    private void initView() {
        // Nothing to do here!
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
