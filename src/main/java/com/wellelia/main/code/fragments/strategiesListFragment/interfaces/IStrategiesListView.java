package com.wellelia.main.code.fragments.strategiesListFragment.interfaces;

import com.wellelia.main.code.objects.StrategiesListElement;

import java.util.List;

/**
 * setItems is used for a fresh load and setNextPageItems for each page after it. isLastPage tells
 * the view whether another page may be requested.
 */
public interface IStrategiesListView {

    /**
     * Добавить новыю страницу стратегий
     * @param list	- список стратегий
     */
    void setNextPageItems(List<StrategiesListElement> list);

    /**
     * Нет стратегий
     */
    void setEmpty();

    /**
     * Загрзуить список
     */
    void setItems(List<StrategiesListElement> list);

    /**
     * Проверка последнего ли листа доошли ли до конца списка стратегий
     * @param isLastPage - да или нет
     */
    void isLastPage(boolean isLastPage);

    /**
     * Ощибка
     * @param message - сообщени ошибки
     */
    void showError(int message);



}
