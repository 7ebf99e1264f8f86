/*
 * Switches among views keyed by an integer index, showing those registered under the chosen index
 * and hiding the rest. putView registers views, optionally marked always visible or given an
 * IViewVisibilityBehavior callback, and show walks the whole list. currentIndex remembers the last
 * index shown, so a normal show of the same index does nothing, while the forced variant reapplies
 * visibility regardless.
 */
package com.wellelia.main.code.managers;

import android.view.View;

import com.wellelia.main.code.interfaces.IViewVisibilityBehavior;
import com.wellelia.main.code.objects.ViewVisibilityElement;

import java.util.ArrayList;
import java.util.List;

public class ViewVisibilityManager {

    private final List<ViewVisibilityElement> elements = new ArrayList<>();
    /**
     * Starts at -1, so the first show with any non-negative index runs.
     */
    private int currentIndex = -1;

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Several views may share one index and are then shown together; duplicates are not checked.
     */
    public void putView(int index, View view) {
        this.elements.add(new ViewVisibilityElement(index, view));
    }

    public void putView(int index, View view, boolean alwaysVisible) {
        this.elements.add(new ViewVisibilityElement(index, view, alwaysVisible));
    }

    public void putView(int index, View view, IViewVisibilityBehavior behavior) {
        this.elements.add(new ViewVisibilityElement(index, view, behavior));
    }


    public void show(int index) {
        show(index, false);
    }

    public void show(int index, boolean forced) {
        // Sets every registered view directly, ignoring alwaysVisible and firing no behavior
        // callbacks.
        if (forced) {
            currentIndex = index;

            for (int i = 0; i < this.elements.size(); i++) {
                if (this.elements.get(i).getIndex() == index) {
                    this.elements.get(i).getView().setVisibility(View.VISIBLE);
                } else {
                    this.elements.get(i).getView().setVisibility(View.GONE);
                }
            }
        } else {
            // Repeating the current index is a no-op, even if a view's visibility was changed
            // elsewhere since.
            if (currentIndex == index) return;

            currentIndex = index;

            for (int i = 0; i < this.elements.size(); i++) {
                if (this.elements.get(i).getIndex() == index) {
                    // Null views and views already visible are skipped, so onViewIsVisible fires
                    // only on a real transition.
                    if (this.elements.get(i).getView() == null || this.elements.get(i).getView().getVisibility() == View.VISIBLE)
                        continue;
                    this.elements.get(i).getView().setVisibility(View.VISIBLE);

                    if (this.elements.get(i).getVisibilityBehavior() != null) {
                        this.elements.get(i).getVisibilityBehavior().onViewIsVisible();
                    }
                } else {
                    // Always-visible elements are never hidden on this path, although the forced
                    // path does hide them.
                    if (this.elements.get(i).getView() == null || this.elements.get(i).getView().getVisibility() == View.GONE || this.elements.get(i).isAlwaysVisible())
                        continue;
                    this.elements.get(i).getView().setVisibility(View.GONE);

                    if (this.elements.get(i).getVisibilityBehavior() != null) {
                        this.elements.get(i).getVisibilityBehavior().onViewIsGone();
                    }
                }
            }
        }
    }
}
