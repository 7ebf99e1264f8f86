/*
 * Tracks the month being browsed on the holidays screen as a year-month string. It requests that
 * month's holidays and pushes the month, a loading state and the results to the view. The month
 * starts lazily from the current time, then moves by one-month steps or through a month-year
 * picker. Interactor results arrive off the main thread and are posted to the UI thread.
 */
package com.wellelia.main.code.fragments.holidaysListFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListInteractor;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListOutput;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListPresenter;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListRouter;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListView;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.HolidaysListElement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HolidaysListPresenter
        extends BasePresenter<IHolidaysListView, IHolidaysListRouter, IHolidaysListInteractor>
        implements IHolidaysListPresenter, IHolidaysListOutput {


    /**
     * Lazily fills yearMonth from the current time in the general locale, so callers of this
     * getter never see null.
     */
    private String getYearMonth() {
        if (yearMonth == null) {
            yearMonth = new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale()).format(Calendar.getInstance().getTime());
        }
        return yearMonth;
    }

    private String yearMonth;

    /**
     * Day 1 keeps the picked month from rolling over when the fields are resolved: with a day of
     * 31, a 30-day month would become the next month.
     */
    private void onMonthYearPicked(int year, int month) {
        loadItemsForDate(year, month, 1);
    }

    private void showItemsError(int errorResId) {
        getView().showError(errorResId);
    }

    private void showItems(ArrayList items) {
        ((IHolidaysListView) getView()).setItems(getYearMonth(), items);
    }

    private void showEmptyContent() {
        getView().setContentEmpty();
    }

    @Override
    public void onViewCreated() {
        getView().setDate(getYearMonth());
    }

    private void loadItemsForDate(int year, int month, int day) {
        try {
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month);

            String date = new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale()).format(cal.getTime());
            // Picking the month already shown returns without a new request or a view update.
            if (date.equals(yearMonth)) return;

            yearMonth = date;
            // The request goes out even when there is no activity; only the view updates are
            // guarded.
            getInteractor().getItems(getYearMonth());
            if(activityExist()) {
                getView().setDate(yearMonth);
                getView().setContentLoading();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Moves the stored month by plusMinus months. The parsed value falls on day 1, so adding never
     * overflows the day, and December plus 1 becomes January of the next year. A parse failure
     * leaves the month unchanged.
     */
    private void shiftMonth(int plusMinus) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale());
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            cal.setTime(format.parse(getYearMonth()));
            cal.add(Calendar.MONTH, plusMinus);
            yearMonth = new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale()).format(cal.getTime());
        } catch (Exception ignored) {
        }
    }

    @Override
    public String getCurrentDate() {
        return getYearMonth();
    }

    @Override
    public void onRequireItems() {
        getInteractor().getItems(getYearMonth());
    }

    /**
     * Steps one month forward, then requests that month and, if the activity exists, shows it
     * loading.
     */
    @Override
    public void onSetCalendarTomorrow() {
        shiftMonth(1);
        getInteractor().getItems(getYearMonth());
        if(activityExist()) {
            getView().setDate(getYearMonth());
            getView().setContentLoading();
        }
    }

    /**
     * Steps one month back, with the same reload and loading display as the forward step.
     */
    @Override
    public void onSetCalendarYesterday() {
        shiftMonth(-1);
        getInteractor().getItems(getYearMonth());
        if(activityExist()) {
            getView().setDate(getYearMonth());
            getView().setContentLoading();
        }
    }

    @Override
    public void onClickDatePicker() {
        if(!activityExist()) return;
        try {
            Calendar cal = (Calendar) Calendar.getInstance().clone();
            // Reads yearMonth directly, so it relies on onViewCreated having set it; any parse
            // failure is swallowed and no picker is shown. The zero-based Calendar.MONTH goes to
            // the picker, and the picked month returns unchanged into Calendar.MONTH.
            cal.setTime(new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale()).parse(yearMonth));

            showDialog(
                    AlertsManager.createMonthYearPickerDialog(getActivity(), this::onMonthYearPicked,
                            cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH)
                    )
            );
        } catch (Exception ignored) {
        }
    }

    /**
     * Output callbacks arrive on the interactor's callback executor, so each one is posted to the
     * UI thread before the view is touched.
     */
    @Override
    public void onItemsFail(int errorResId) {
        runUiThreadTask(() -> showItemsError(errorResId));
    }

    @Override
    public void onItemsReceived(ArrayList<HolidaysListElement> items) {
        runUiThreadTask(() -> showItems(items));
    }

    @Override
    public void setEmpty() {
        runUiThreadTask(this::showEmptyContent);
    }

}
