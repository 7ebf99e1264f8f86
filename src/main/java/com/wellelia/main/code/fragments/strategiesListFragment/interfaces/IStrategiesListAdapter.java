package com.wellelia.main.code.fragments.strategiesListFragment.interfaces;

import com.wellelia.main.code.objects.StrategiesListElement;

/**
 * Callbacks the strategies list adapter makes into the screen that hosts it: refreshing the
 * decorator, reporting added items and forwarding item clicks.
 */
public interface IStrategiesListAdapter {

    /* ========================================================
     * Методы для работы со списком
     * ========================================================
     */

    /**
     * Обновить декоратор списка для работы с адаптером
     */
    void onRequireUpdateDecorator();

    void onItemsAdded();

    /**
     * Нажатие на айтем списка
     * @param element - стратегия
     */
    void onClickListElement(StrategiesListElement element);

}
