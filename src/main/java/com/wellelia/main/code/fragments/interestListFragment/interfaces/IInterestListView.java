package com.wellelia.main.code.fragments.interestListFragment.interfaces;

import com.wellelia.main.code.objects.InterestListElement;

import java.util.ArrayList;

/**
 * Интерфейс Presenter/View
 */
public interface IInterestListView {

    /**
     * Вывести весь список
     */
    void setItems(ArrayList<InterestListElement> items);

    /**
     * Show error layout
     */
    void showError(int messageRes);

    /**
     * Show empty box layout
     */
    void showEmpty();

}
