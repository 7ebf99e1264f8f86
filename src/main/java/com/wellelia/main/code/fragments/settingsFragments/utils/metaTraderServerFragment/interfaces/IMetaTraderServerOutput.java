/*
 * Callbacks through which the interactor reports loaded server items, a failure as a string
 * resource id, or an empty result.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces;

import com.wellelia.main.code.objects.MetaTraderServerElement;

import java.util.List;

public interface IMetaTraderServerOutput {
    void onItemsReceived(List<MetaTraderServerElement> items);
    void onItemsFail(int messageId);
    void setEmpty();
}
