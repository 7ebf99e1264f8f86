package com.wellelia.main.code.fragments.interestListFragment.interfaces;

/**
 * Интерфейс Interactor/Presenter
 */
public interface IInterestListInteractor {

    /**
     * Запросить список
     */
    void getItems();

}
