/*
 * Declares a router contract with no methods.
 */
package com.wellelia.main.code.fragments.favoritesListFragment.interfaces;

public interface IFavoritesListRouter {
}
