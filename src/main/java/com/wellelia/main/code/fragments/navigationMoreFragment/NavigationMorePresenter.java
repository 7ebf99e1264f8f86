/*
 * Presenter for the More navigation tab. The view hands it clicked content pages and menu items,
 * and it passes each one unchanged to the router. It keeps no state of its own, makes no
 * interactor calls, and its onViewCreated does nothing.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreInteractor;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreOutput;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMorePresenter;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreRouter;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreView;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;

public class NavigationMorePresenter extends BasePresenter<INavigationMoreView, INavigationMoreRouter, INavigationMoreInteractor>
        implements INavigationMorePresenter, INavigationMoreOutput {

    //region SET-UP AND PREPARATION

    public NavigationMorePresenter() {
        super();
    }

    //endregion

    //region INavigationMorePresenter METHODS

    @Override
    public void onViewCreated() {
    }

    @Override
    public void onMoreTabClickMenuItem(final MenuItemElement menuItem) {
        // A menu item click that arrives when the host activity is gone or no router is attached
        // is dropped, with no call and no error.
        if (activityExist() && getRouter() != null) {
            getRouter().onMoreTabClickMenuItem(menuItem);
        }
    }

    @Override
    public void onMoreTabClickPageItem(final ContentPageItem pageItem) {
        // Uses the same guard as menu items, so a page click after teardown is ignored rather than
        // routed.
        if (activityExist() && getRouter() != null) {
            getRouter().onMoreTabClickPageItem(pageItem);
        }
    }

    //endregion

}
