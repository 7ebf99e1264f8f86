package com.wellelia.main.code.fragments.strategiesListFragment.interfaces;

import com.wellelia.main.code.objects.StrategiesListElement;

import java.util.ArrayList;

/**
 * Loading results. isLast marks the final page and newPage marks the first page. A failure passes
 * an int message id rather than text.
 */
public interface IStrategiesListOutput {

    /**
     * Нет списка
     */
    void onItemsEmpty();

    /**
     *
     * @param strategiesListElements - список стратегий
     * @param isLast - последняя ли страница
     * @param newPage - первая ли страница
     */
    void onItemsReceived (ArrayList<StrategiesListElement> strategiesListElements, boolean isLast, boolean newPage);

    /**
     * Ошибка при получения списка
     * @param message - сообщение ошибки
     */
    void onItemsFail(int message);


}
