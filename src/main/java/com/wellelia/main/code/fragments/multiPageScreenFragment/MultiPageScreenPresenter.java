/*
 * Keeps the sub-page array the screen was built with and the index of the selected page, and
 * serves both to the view. When the view is created, it passes the array to initPages, unless
 * activityExist reports there is no activity. The view writes the index through
 * setPageSelectedIndex and reads it back, and getCurrentSubTabId derives the selected tab id from
 * it.
 */
package com.wellelia.main.code.fragments.multiPageScreenFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenInteractor;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenOutput;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenPresenter;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenRouter;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenView;
import com.wellelia.main.code.objects.ContentPageItem;

public class MultiPageScreenPresenter extends BasePresenter<IMultiPageScreenView, IMultiPageScreenRouter, IMultiPageScreenInteractor> implements IMultiPageScreenPresenter, IMultiPageScreenOutput {
    private final ContentPageItem[] subPages;
    /**
     * Starts at the first page until the view restores a saved index or the user selects another
     * page.
     */
    private int pageSelectedIndex = 0;

    public MultiPageScreenPresenter(ContentPageItem[] subPages) {
        this.subPages = subPages;
    }

    @Override
    public int getCurrentSubTabId() {
        // Indexes subPages with no bounds check, so the stored index must stay within 0..length-1
        // or this throws ArrayIndexOutOfBoundsException.
        return this.subPages[this.pageSelectedIndex].getTabIndex();
    }

    @Override
    public int getPageSelectedIndex() {
        return this.pageSelectedIndex;
    }

    @Override
    public ContentPageItem[] getSubPages() {
        return this.subPages;
    }

    @Override
    public void onViewCreated() {
        if (!activityExist()) {
            return;
        }

        this.getView().initPages(subPages);
    }

    @Override
    public void setPageSelectedIndex(int index) {
        this.pageSelectedIndex = index;
    }
}
