/*
 * Presenter contract for a multi-page screen: it supplies the sub-pages, stores the selected page
 * index and reports the current sub-tab id.
 */
package com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces;

import com.wellelia.main.code.objects.ContentPageItem;

public interface IMultiPageScreenPresenter {

    void onViewCreated();

    ContentPageItem[] getSubPages();

    void setPageSelectedIndex(int subTabIndex);

    int getPageSelectedIndex();

    int getCurrentSubTabId();

}
