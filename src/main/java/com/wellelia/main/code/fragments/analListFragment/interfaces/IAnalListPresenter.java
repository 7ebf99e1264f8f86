/*
 * Presenter entry points for view creation, the first item load and the next page.
 */
package com.wellelia.main.code.fragments.analListFragment.interfaces;

public interface IAnalListPresenter {

    void onViewCreated();

    void onRequireItems();

    void onRequireNextPageItems();

}
