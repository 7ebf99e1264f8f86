/*
 * Separates a tap on the already active tab from selecting another item; both receive the item id.
 */
package com.wellelia.main.code.interfaces;

public interface IBottomNavigationActions {

    void onActiveTabClick(final int itemId);
    void onSelectNavigationItem(final int itemId);

}
