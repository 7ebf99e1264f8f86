/*
 * A LinearLayoutManager whose smooth scrolls run five times faster than the default, and which
 * turns off predictive item animations. Each smoothScrollToPosition call builds a new
 * LinearSmoothScroller aimed at the target and starts it.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class StrongLayoutManager extends LinearLayoutManager {
    public StrongLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is created per call, because a SmoothScroller targets one position.
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Only delegates to the base calculation of direction toward the target.
                return super.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel. Compared with the default 25 per inch, 5 per
                // inch is five times faster. At 480 dpi that is 5/480 ≈ 0.0104 ms per pixel, so
                // 1000 px takes about 10 ms.
                return 5f / (float) displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    public StrongLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public StrongLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // With predictive animations off, item animations use only the post-layout pass.
        return false;
    }
}
