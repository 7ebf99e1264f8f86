/*
 * Presenter contract for the More tab: the view reports its creation and each clicked menu item or
 * content page.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment.interfaces;

import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;

public interface INavigationMorePresenter {

    void onViewCreated();

    void onMoreTabClickMenuItem(MenuItemElement menuItem);

    void onMoreTabClickPageItem(ContentPageItem contentPage);

}
