package com.wellelia.main.code.fragments.strategiesListFragment.interfaces;

/**
 * Both methods are void, so the loaded list comes back through a separate output interface.
 */
public interface IStrategiesListInteractor {

    /**
     * Получение списка
     */
    void getItems();

    /**
     * Получение следующей страницы
     */
    void getNextPageItems();

}
