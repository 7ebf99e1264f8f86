/*
 * Keeps the selected day for the calendar list screen and drives loading for it. Each navigation
 * action (date picker, previous or next day, reload) updates selectedDate as a yyyy-MM-dd string,
 * asks the interactor for that day, and tells the view to show the date and a loading state.
 * Results come back through the ICalendarListOutput methods on background threads and are passed
 * to runUiThreadTask before they touch the view.
 */
package com.wellelia.main.code.fragments.calendarListFragment;

import androidx.fragment.app.FragmentActivity;

import com.wellelia.main.MainApp;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListInteractor;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListOutput;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListPresenter;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListRouter;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListView;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.CalendarListElement;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CalendarListPresenter
        extends BasePresenter<ICalendarListView, ICalendarListRouter, ICalendarListInteractor>
        implements ICalendarListPresenter, ICalendarListOutput {

    /**
     * The only record of the current day, in yyyy-MM-dd; it stays null until first read through
     * getSelectedDate, which fills in today.
     */
    private String selectedDate;

    private String getSelectedDate(){
        if(selectedDate == null){
            selectedDate = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale()).format(Calendar.getInstance().getTime());
        }
        return selectedDate;
    }

    /**
     * Пользователь ткнул в дату в диалоге, установить новую дату.
     */
    private void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        setSelectedDate(year, month, day);
    }

    private void showItemsError(int error) {
        getView().showError(error);
    }

    private void showItems(ArrayList items) {
        getView().setItems(items);
    }

    private void showEmpty() {
        getView().setContentEmpty();
    }

    private void setSelectedDate(int year, int month, int day) {
        try {
            // Cloning the current instance keeps today's time of day, which does not matter
            // because only the yyyy-MM-dd part is formatted.
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.MONTH, month);
            String date = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale()).format(calendar.getTime());
            // Picking the day that is already selected returns here, so no duplicate request or
            // loading state is triggered.
            if (date.equals(this.selectedDate)) return;

            this.selectedDate = date;
            // The request is sent even when the activity is gone; only the view updates are
            // guarded.
            getInteractor().getItems(getSelectedDate());
            if (activityExist()) {
                getView().setDate(selectedDate);
                getView().setContentLoading();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Moves selectedDate by val days; Calendar.add rolls over months and years, so +1 from the
     * last day of a month lands on the 1st of the next. A parse failure leaves the date unchanged,
     * and callers still request it.
     */
    private void shiftDate(int val){
        try{
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale());
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(format.parse(getSelectedDate()));
            calendar.add(Calendar.DATE, val);
            selectedDate = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale()).format(calendar.getTime());
        }catch (Exception ignored) {}

    }

    /** Пользователь нажал на кнопку чтобы показать диалог и выбрать дату. **/
    @Override
    public void onClickDatePicker() {
        if (!activityExist()) return;

        try { //парсим дату
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale()).parse(selectedDate));

            //создаем диалог с этой датой
            DatePickerDialog dpd = DatePickerDialog.newInstance(this::onDateSet, calendar);
            // The dialog closes itself on pause and takes its theme from night mode. Showing it
            // needs a FragmentActivity; otherwise the cast failure is logged and no dialog
            // appears.
            dpd.vibrate(false);
            dpd.dismissOnPause(true);
            dpd.setThemeDark(MainApp.isNightMode());
            try {
                dpd.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), "CalendarDatePickerDialog");
            } catch (ClassCastException e) {
                FileLogManager.e(e);
            }

        } catch (Exception ignored) {}
    }

    @Override
    public void onItemsFail(int error) {
        // Interactor callbacks arrive on background threads, so every view update here goes
        // through runUiThreadTask.
        runUiThreadTask(() -> showItemsError(error));
    }

    @Override
    public void onItemsReceived(ArrayList<CalendarListElement> items) {
        runUiThreadTask(() -> showItems(items));

    }

    @Override
    public void onRequireItems() {
        // Reloads the current day without changing it; the view uses this for swipe, reload,
        // resume and tab loading.
        getInteractor().getItems(getSelectedDate());
    }

    @Override
    public void onSetCalendarTomorrow() {
        // Shifting first makes the request and the header both use the new day.
        shiftDate(1);
        getInteractor().getItems(getSelectedDate());
        if (activityExist()) {
            getView().setDate(getSelectedDate());
            getView().setContentLoading();
        }
    }

    @Override
    public void onSetCalendarYesterday() {
        shiftDate(-1);
        getInteractor().getItems(getSelectedDate());
        if (activityExist()) {
            getView().setDate(getSelectedDate());
            getView().setContentLoading();
        }
    }

    /**
     * Вьюшка создана, показываем выбранную дату.
     */
    @Override
    public void onViewCreated() {
        // If nothing was picked yet, this first getSelectedDate call initialises the day to today.
        getView().setDate(getSelectedDate());
    }

    @Override
    public void setEmpty() {
        runUiThreadTask(() -> showEmpty());
    }

}
