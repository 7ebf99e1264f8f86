package com.wellelia.main.code.fragments.strategiesListFragment.interfaces;

/**
 * Presenter entry points: a full load, the next page while scrolling, and view creation.
 */
public interface IStrategiesListPresenter {

    /**
     * Нужно получить данные для списка
     */
    void onRequireItems();

    /**
     * При просмотр списка и скроллинге необходимо подгрузить следующую страницу
     */
    void onRequireNextPageItems();

    /**
     * Вью сделан
     */
    void onViewCreated();
}
