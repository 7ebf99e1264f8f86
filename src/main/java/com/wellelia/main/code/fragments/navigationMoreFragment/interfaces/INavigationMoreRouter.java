/*
 * Router contract for the More tab: it receives the clicked menu items and content pages that the
 * presenter passes on.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment.interfaces;

import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;

public interface INavigationMoreRouter  {

    void onMoreTabClickMenuItem(MenuItemElement menuItem);

    void onMoreTabClickPageItem(ContentPageItem contentPage);

}
