/*
 * Requests the details screen makes of its presenter: setup, data, image opening and pair text.
 */
package com.wellelia.main.code.fragments.analInfoFragment.interfaces;

public interface IAnalInfoPresenter {
    void onViewCreated();
    void onOpenImage(String url);
    String getClearPair();
    void onRequireData();
}
