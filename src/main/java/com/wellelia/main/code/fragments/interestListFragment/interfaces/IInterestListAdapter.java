package com.wellelia.main.code.fragments.interestListFragment.interfaces;

import com.wellelia.main.code.objects.InterestListElement;

/**
 * Callbacks from the interest list adapter to its host: decorator refresh, item clicks and
 * additions.
 */
public interface IInterestListAdapter {

    /**
     * Триггер для обновления декоратора
     */
    void onRequireUpdateDecorator();

    /**
     * Клик по элементу
     */
    void onClickElement(InterestListElement item);

    /**
     * Элементы добавлены
     */
    void onItemsAdded();

}
