/*
 * Presenter entry points: a notice that the view exists and a request to load items.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces;

public interface IMetaTraderServerPresenter {
    void onViewCreated();
    void onRequireItems();
}
