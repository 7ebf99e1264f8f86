/*
 * Holds the day and holiday list that the holidays dialog shows, and hands them to the view once
 * the view is created. setDate and setItems must be called before the view is created, because
 * onViewCreated only passes on what those setters stored. It skips the view entirely when the
 * activity is gone.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogInteractor;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogOutput;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogPresenter;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogRouter;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogView;
import com.wellelia.main.code.objects.HolidaysListElement;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

public class HolidaysListDialogPresenter extends BasePresenter<IHolidaysListDialogView, IHolidaysListDialogRouter, IHolidaysListDialogInteractor> implements IHolidaysListDialogPresenter, IHolidaysListDialogOutput {
    private int day;
    private String weekday;
    private ArrayList<HolidaysListElement> items;

    @Override
    public void onViewCreated() {
        if(!activityExist()) return;
        getView().setCountryItems(day, weekday, items);
    }

    /**
     * The month is zero-based, as Calendar.MONTH expects. All three fields are resolved together
     * on the get below, so the order of the set calls does not change the result.
     */
    public void setDate(int day, int month, int year) {
        this.day = day;
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        // getWeekdays is indexed by the DAY_OF_WEEK values 1 to 7, so Calendar.SUNDAY (1) picks
        // Sunday's name in the default locale.
        weekday = new DateFormatSymbols().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    public void setItems(ArrayList<HolidaysListElement> items) {
        this.items = items;
    }

    @Override
    public void onComingHolidaysItemsFail(int errorResId) {
    }

    @Override
    public void onComingHolidaysItemsReceived(ArrayList<Object> items) {
    }

    @Override
    public void setComingHolidaysItemsEmpty() {
    }
}
