package com.wellelia.main.code.fragments.interestListFragment.interfaces;

/**
 * Интерфейс Presenter/View
 */
public interface IInterestListPresenter {

    /**
     * View created callback
     */
    void onViewCreated();

    /**
     * Запрос элементов
     */
    void onRequireItems();

}
