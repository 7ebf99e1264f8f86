/*
 * A LinearLayoutManager whose smooth scrolling brings the target item to the middle of the list
 * rather than to the nearest edge. It jumps near the target first, then animates the rest at a
 * fixed speed, and it turns off predictive item animations.
 */
package com.wellelia.main.code.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Scrolls the target item to the center of the list at a fixed speed
    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Moves the view's center onto the box's center, ignoring snapPreference; for box
            // 0..1000 and view 100..200 it returns 500 - 150 = 350.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: at 160 dpi this is 0.03125, about 31 ms for 1000 pixels.
            return 5f / displayMetrics.densityDpi;
        }
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Jumps two items short of the target so the animation covers a short distance; target 10
        // first jumps to 8.
        recyclerView.scrollToPosition(position - 2);
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // False makes RecyclerView skip the pre-layout pass that predictive animations need.
        return false;
    }
}
