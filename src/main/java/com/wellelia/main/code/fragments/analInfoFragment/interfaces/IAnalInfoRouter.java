/*
 * Navigation for the details screen: opening an image and adding or removing a favorite.
 */
package com.wellelia.main.code.fragments.analInfoFragment.interfaces;

public interface IAnalInfoRouter {
    void onOpenImage(String url);
    void onChangeFavoriteStatus(boolean isAdd);
}
