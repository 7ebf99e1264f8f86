/*
 * Presenter entry points for loading the details, opening an image, and view creation.
 */
package com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces;

public interface IStrategiesInfoPresenter {
    void onRequireData();
    void onOpenImage(final String imgUrl);

    void onViewCreated();
}
