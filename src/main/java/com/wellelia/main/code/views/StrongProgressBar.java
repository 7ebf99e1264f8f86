/*
 * A ProgressBar whose indeterminate drawable is white or accent-colored, chosen by a forceWhite
 * flag. The flag comes from a constructor argument or the app-namespace force_white XML attribute.
 * From Marshmallow it tints the existing drawable white only when forced. Earlier releases always
 * swap in a drawable resource, white or accent.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.wellelia.main.R;

public class StrongProgressBar extends ProgressBar {

    /**
     * Defaults to false. It can be set by the two-argument constructor or by XML.
     */
    private boolean forceWhite = false;

    public StrongProgressBar(Context context) {
        super(context);
        applyAttributes(null);
    }

    /**
     * An attribute set without force_white yields false. Null attrs leave the current value
     * unchanged.
     */
    void applyAttributes(AttributeSet attrs){
        if(attrs!=null && attrs.getAttributeCount()>0){ //attrs is null when the view is created in code
            forceWhite = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "force_white", false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && forceWhite) {
            // The drawable is wrapped so DrawableCompat can tint it, then unwrapped before being
            // set back.
            Drawable drawable = DrawableCompat.wrap(getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), android.R.color.white));
            setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        }
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            // Below Marshmallow a resource replaces the drawable even when not forced, using the
            // accent version.
            setIndeterminateDrawable(ContextCompat.getDrawable(getContext(), forceWhite?R.drawable.progress_bar_white:R.drawable.progress_bar_accent));
        }
    }

    public StrongProgressBar(Context context, boolean forceWhite) {
        super(context);
        // Assigned before applyAttributes(null), so that call sees the flag and applies white.
        this.forceWhite = forceWhite;
        applyAttributes(null);
    }

    public StrongProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public StrongProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs);
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }
}
