/*
 * Ties an index and a View to either an alwaysVisible flag or an IViewVisibilityBehavior. No
 * constructor sets both: whichever one is not supplied ends up false or null.
 */
package com.wellelia.main.code.objects;

import android.view.View;

import com.wellelia.main.code.interfaces.IViewVisibilityBehavior;

public class ViewVisibilityElement {

    // default false
    private final Boolean alwaysVisible;
    /**
     * The boxed fields are always filled from primitives or literals, so getIndex and
     * isAlwaysVisible never unbox null.
     */
    private final Integer index;
    private final View view;
    private final IViewVisibilityBehavior visibilityBehavior;

    /**
     * A behavior given here always comes with alwaysVisible set to false.
     */
    public ViewVisibilityElement(int index, View view, IViewVisibilityBehavior visibilityBehavior) {
        this.index = index;
        this.view = view;
        this.visibilityBehavior = visibilityBehavior;
        this.alwaysVisible = false;
    }

    /**
     * An element built with the flag always has a null behavior, so callers must check for null
     * before using getVisibilityBehavior.
     */
    public ViewVisibilityElement(int index, View view, boolean alwaysVisible) {
        this.index = index;
        this.view = view;
        this.alwaysVisible = alwaysVisible;
        this.visibilityBehavior = null;
    }

    /**
     * Both options are left off, with alwaysVisible false and the behavior null.
     */
    public ViewVisibilityElement(int index, View view) {
        this.index = index;
        this.view = view;
        this.alwaysVisible = false;
        this.visibilityBehavior = null;
    }

    public int getIndex() {
        return index;
    }

    public View getView() {
        return view;
    }

    public IViewVisibilityBehavior getVisibilityBehavior() {
        return visibilityBehavior;
    }

    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

}
