/*
 * A RecyclerView that only reports no overlapping rendering, so the framework can apply alpha
 * without an offscreen buffer. The constructors pass straight to RecyclerView.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class StrongRecyclerView extends RecyclerView {

    public StrongRecyclerView(Context context) {
        super(context);
    }

    public StrongRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StrongRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Fine for a container whose alpha changes should not be composited as a single layer.
        return false;
    }
}
