package com.wellelia.main.code.interfaces;

public interface IViewVisibilityBehavior {
    /**
     * Callback is called when view is has View.VISIBLE for View.visibility
     */
    void onViewIsVisible();

    /**
     * Callback is called when view is has {View.INVISIBLE, View.GONE} for View.visibility
     */
    void onViewIsGone();
}
