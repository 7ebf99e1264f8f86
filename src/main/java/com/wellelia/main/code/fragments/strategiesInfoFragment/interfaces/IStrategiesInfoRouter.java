/*
 * Navigates to a screen that shows the image at the given URL.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces;

public interface IStrategiesInfoRouter {
    void onOpenImage(final String imgUrl);
}
