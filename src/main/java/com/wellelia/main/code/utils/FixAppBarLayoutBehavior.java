/*
 * AppBarLayout behavior that keeps the default nested scrolling, then, for fling scrolling only,
 * stops the nested scroll as soon as the bar is fully expanded or fully collapsed.
 */
package com.wellelia.main.code.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class FixAppBarLayoutBehavior extends AppBarLayout.Behavior {


    /*
    Stops a non-touch (fling) nested scroll once the app bar has reached its top or bottom limit.
     */
    private void checkScrollStop(int dy, AppBarLayout abl, View target, int type) {

        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currentOffset = getTopAndBottomOffset();
            // Offset 0 means fully expanded and -getTotalScrollRange() means fully collapsed. For
            // example, with a range of 200, an offset of -200 and a dy of 30 still push toward
            // collapse at the limit, so the fling is stopped.
            if ((dy < 0 && currentOffset == 0) || (dy > 0 && currentOffset == -abl.getTotalScrollRange())) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    public FixAppBarLayoutBehavior() {
        super();
    }

    public FixAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                                  View target, int dx, int dy, int[] consumed, int type) {
        // Default handling runs first, so the offset checked afterwards already includes this
        // step.
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        checkScrollStop(dy, child, target, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child,
                               View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Uses the unconsumed delta, the part of the scroll the target could not use.
        checkScrollStop(dyUnconsumed, child, target, type);
    }
}
