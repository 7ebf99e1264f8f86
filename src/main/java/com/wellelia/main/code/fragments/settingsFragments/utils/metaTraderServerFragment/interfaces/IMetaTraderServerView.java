/*
 * View contract: show server items, show an error by string resource id, accept incoming Bundle
 * data, or show an empty state.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces;

import android.os.Bundle;

import com.wellelia.main.code.objects.MetaTraderServerElement;

import java.util.List;

public interface IMetaTraderServerView {
    void setItems(List<MetaTraderServerElement> list);
    void showError(int messageId);
    void setInputData(Bundle data);
    void setEmpty();
}
