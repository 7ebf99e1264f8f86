/*
 * Output contract for the More tab; NavigationMoreInteractor is typed by it and
 * NavigationMorePresenter implements it.
 */
package com.wellelia.main.code.fragments.navigationMoreFragment.interfaces;

public interface INavigationMoreOutput {
}
