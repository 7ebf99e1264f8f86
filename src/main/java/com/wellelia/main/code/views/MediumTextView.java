/*
 * A TextView that switches to a medium-weight typeface in every constructor. It can also set text
 * through a precomputed-text future, and it reports no overlapping rendering.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.core.widget.TextViewCompat;

public class MediumTextView extends AppCompatTextView {
    public MediumTextView(Context context) {
        super(context);
        applyMediumTypeface();
    }

    /**
     * Before Lollipop, bold style on the default typeface stands in for medium weight; later
     * releases use the sans-serif-medium family. Any exception is swallowed, so the view keeps its
     * default typeface.
     */
    private void applyMediumTypeface(){
        try {
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
                this.setTypeface(null, Typeface.BOLD);
            }else{
                Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                this.setTypeface(typeface);
            }
        }catch (Exception e){}
    }

    public void setTextInBg(CharSequence text){
        // Skips recomputing layout when getText() already equals the new text.
        if(getText().equals(text)){
            return;
        }
        // Metrics params come from this view, so the precomputed layout matches its current font
        // and size. A null executor leaves the choice of background executor to
        // PrecomputedTextCompat.
        setTextFuture(PrecomputedTextCompat.getTextFuture(
                text,
                TextViewCompat.getTextMetricsParams(this), /* executor */ null));
    }

    public MediumTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMediumTypeface();
    }

    public MediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMediumTypeface();
    }
    
    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha without an offscreen buffer.
        return false;
    }
}
