/*
 * A Picasso Target that writes load results into an optional ImageView and reports to an optional
 * callback. Configure it with the chained setters, then hand it to Picasso. Placeholder and error
 * images are set by resource id through setImageResource. The callback gets onSuccess only for a
 * loaded bitmap. It gets onOtherwise both on prepare and on failure, so onOtherwise can fire
 * before a later onSuccess.
 */
package com.wellelia.main.code.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.wellelia.main.code.interfaces.IPicassoVectorTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Implementace Picasso Targetu pro loading vektorových drawables.
 */
public class PicassoVectorTarget implements Target {
    @Nullable private IPicassoVectorTarget callback;

    /**
     * Both ids default to 0, and setImageResource(0) leaves the view without an image.
     */
    private int errorResId;
    private int placeholderResId;

    @Nullable private ImageView imageView;

    public PicassoVectorTarget(){
    }

    public PicassoVectorTarget callback(@Nullable IPicassoVectorTarget callback){
        this.callback = callback;
        return this;
    }

    public PicassoVectorTarget error(int errorResId){
        this.errorResId = errorResId;
        return this;
    }

    public PicassoVectorTarget placeholder(int placeholderResId){
        this.placeholderResId = placeholderResId;
        return this;
    }

    public PicassoVectorTarget targetView(@Nullable ImageView imageView){
        this.imageView = imageView;
        if (this.imageView != null) {
            // Tagging the view with this target gives it a strong reference, because Picasso holds
            // targets weakly. The tag replaces any tag the view already had.
            this.imageView.setTag(this);
        }
        return this;
    }

    @Override public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        if (this.imageView != null) {
            this.imageView.setImageResource(errorResId);
        }

        if (this.callback != null) {
            this.callback.onOtherwise();
        }
    }

    @Override public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
        if (this.imageView != null) {
            this.imageView.setImageResource(0);
            this.imageView.setImageBitmap(bitmap);
        }

        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (this.imageView != null) {
            this.imageView.setImageResource(placeholderResId);
        }

        // onOtherwise is also sent here, at load start, not only on failure.
        if (this.callback != null) {
            this.callback.onOtherwise();
        }
    }
}
