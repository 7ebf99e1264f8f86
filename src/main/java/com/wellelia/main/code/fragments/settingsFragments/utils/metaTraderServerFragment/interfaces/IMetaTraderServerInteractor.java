/*
 * Contract for the interactor that starts loading server items.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces;

public interface IMetaTraderServerInteractor {
    void getItems();
}
