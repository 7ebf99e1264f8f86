/*
 * Fragment that shows a month calendar of holidays. It forwards user actions (day arrows, date
 * picker, swipe-to-refresh, reload button, tab-title taps, calendar day taps) to the presenter and
 * gets items, the month label and loading, empty or error states back through IHolidaysListView.
 * Two ViewVisibilityManagers switch the visible view by index: the main one picks between the
 * swipe container, the loading bar and the network error layout, and the calendar one picks
 * between the calendar, its progress bar and its error text. The last received items are kept on
 * the fragment, so a recreated view can redraw them without fetching again. As the
 * IContentLoaderStateMachine, onContentLoad asks for items only when none are cached.
 */
package com.wellelia.main.code.fragments.holidaysListFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.BuildConfig;
import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.HolidaysListDialogInteractor;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.HolidaysListDialogPresenter;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.HolidaysListDialogView;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogOutput;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListPresenter;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.interfaces.IHolidaysCallback;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.HolidaysListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.LPBuilder;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.views.HolidaysCalendarView;

import java.util.ArrayList;

public class HolidaysListView extends BaseViewFragment<IHolidaysListPresenter> implements IHolidaysListView,
        SwipeRefreshLayout.OnRefreshListener, IContentLoaderStateMachine, IHolidaysCallback {

    /**
     * Built with this fragment as its target. It is final, so it lives as long as the fragment and
     * survives view recreation.
     */
    private final ContentLoaderStateMachine contentLoader = new ContentLoaderStateMachine(this);
    private ViewVisibilityManager mainVisibility;
    private ViewVisibilityManager calendarVisibility;
    private TextView monthText, yearText;
    private TextView errorTitle;
    private HolidaysCalendarView calendarView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Null or empty means nothing has loaded yet: onCreateView then shows the loading bar and
     * onContentLoad fetches.
     */
    private ArrayList<HolidaysListElement> items;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // When isInit() is false, the fragment finishes itself and returns no view.
        if (!isInit()) {
            finishFragment();
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_holidays_list, container, false);
        setHasOptionsMenu(true);
        // Both visibility managers and the text views must exist before onViewCreated, since the
        // presenter may call back into setDate or the state setters from there.
        setupViews();
        setupCalendar();
        getPresenter().onViewCreated();
        // Cached items are drawn at once behind the calendar progress bar. The lambda given to the
        // calendar calls showContent, which switches both managers to index 0.
        if (items != null && items.size() != 0) {
            calendarVisibility.show(1);
            calendarView.setData(getPresenter().getCurrentDate(), items);
        } else {
            mainVisibility.show(1); //progress bar
        }
        // The loader learns that the view exists before init() runs, and only after the managers
        // are ready, because a load started here reaches the views through them.
        contentLoader.viewCreated().init();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onResume checks mainVisibility for null, so it does nothing once the fragment is
        // destroyed.
        mainVisibility = null;
        calendarVisibility = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentLoader.viewDestroyed();
    }

    private void setupCalendar() {
        // A new calendar is made for each view. It uses the fragment's disposables and reports
        // readiness through showContent.
        calendarView = new HolidaysCalendarView(getContext(), getDisposables(), () -> showContent());
        calendarView.setId(Helper.generateViewId());
        calendarView.setLayoutParams(LPBuilder.getLinearLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        calendarView.setCallback(this);
        FrameLayout wrapper = rootView.findViewById(R.id.holidaysCalendarWrapper);
        // Clears the wrapper so that it holds only the calendar of the current view.
        if (wrapper.getChildCount() > 0) {
            wrapper.removeAllViews();
        }
        wrapper.addView(calendarView);

        // Calendar index 0 is the calendar, 1 is the progress bar and 2 is the empty or error
        // text.
        calendarVisibility = new ViewVisibilityManager();
        calendarVisibility.putView(0, calendarView);
        calendarVisibility.putView(1, rootView.findViewById(R.id.contentProgressBar));
        calendarVisibility.putView(2, rootView.findViewById(R.id.contentErrorText));
    }

    private void setupViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode()) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefresh.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);

        monthText = rootView.findViewById(R.id.dateMonth);
        yearText = rootView.findViewById(R.id.dateYear);

        // For languages in SUPPORTED_RTL_LANGUAGES the arrow actions are swapped: previousDay
        // moves forward and nextDay moves back.
        if (Helper.stringContain(LangUtilities.getLang(), BuildConfig.SUPPORTED_RTL_LANGUAGES)) {
            rootView.findViewById(R.id.previousDay).setOnClickListener(this::onPreviousDayClickRtl);
            rootView.findViewById(R.id.nextDay).setOnClickListener(this::onNextDayClickRtl);
        } else {
            rootView.findViewById(R.id.previousDay).setOnClickListener(this::onPreviousDayClick);
            rootView.findViewById(R.id.nextDay).setOnClickListener(this::onNextDayClick);
        }
        rootView.findViewById(R.id.dateButton).setOnClickListener(this::onDateButtonClick);

        errorTitle = rootView.findViewById(R.id.error_title);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(this::onReloadButtonClick);

        // Main index 0 is the swipe container, 1 is the full loading bar and 2 is the network
        // error layout.
        mainVisibility = new ViewVisibilityManager();
        mainVisibility.putView(0, swipeRefresh);
        mainVisibility.putView(1, loadingBar);
        mainVisibility.putView(2, errorLayout);
    }

    private void showContent() {
        mainVisibility.show(0);
        calendarVisibility.show(0);
    }

    private void onPreviousDayClickRtl(View v) {
        getPresenter().onSetCalendarTomorrow();
    }

    private void onNextDayClickRtl(View v) {
        getPresenter().onSetCalendarYesterday();
    }

    private void onPreviousDayClick(View v) {
        getPresenter().onSetCalendarYesterday();
    }

    private void onNextDayClick(View v) {
        getPresenter().onSetCalendarTomorrow();
    }

    private void onDateButtonClick(View v) {
        getPresenter().onClickDatePicker();
    }

    /**
     * Shows the full loading bar before fetching, so the error layout is hidden while the request
     * runs.
     */
    private void onReloadButtonClick(View v) {
        mainVisibility.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Reuses a dialog already added under the tag, or makes a new one. Each call wires a fresh
     * presenter and interactor to it (view, items, output, date), then shows it under that same
     * tag.
     */
    @Override
    public void onClickCurrentMonthDay(int year, int month, int day, ArrayList<HolidaysListElement> items) {
        if (activityStillExist()) {
            HolidaysListDialogView dialogView;
            if (getActivity().getSupportFragmentManager().findFragmentByTag("HolidaysListDialogFragment") != null) {
                dialogView = (HolidaysListDialogView) getActivity().getSupportFragmentManager().findFragmentByTag("HolidaysListDialogFragment");
            } else {
                dialogView = new HolidaysListDialogView();
            }
            HolidaysListDialogPresenter presenter = new HolidaysListDialogPresenter();
            HolidaysListDialogInteractor interactor = new HolidaysListDialogInteractor();

            presenter.setView(dialogView);
            presenter.setItems(items);
            interactor.setOutput(presenter);
            dialogView.setPresenter(presenter);
            presenter.setDate(year, month, day);
            presenter.setInteractor(interactor);

            dialogView.show(getActivity().getSupportFragmentManager(), "HolidaysListDialogFragment");
        }
    }

    /**
     * dayOfMonth is ignored: a tap on a day of the next month moves the calendar the same way as
     * the forward arrow in left-to-right layouts.
     */
    @Override
    public void onClickNextMonthDay(int dayOfMonth) {
        if (activityStillExist()) {
            getPresenter().onSetCalendarTomorrow();
        }
    }

    @Override
    public void onClickPreviousMonthDay(int dayOfMonth) {
        if (activityStillExist()) {
            getPresenter().onSetCalendarYesterday();
        }
    }

    /**
     * Called when the loader decides content may load. With cached items it does nothing.
     */
    @Override
    public void onContentLoad() {
        if (items == null || items.size() == 0) {
            getPresenter().onRequireItems();
        }
    }

    /**
     * Pull-to-refresh always fetches, even with cached items. The spinner is stopped by whichever
     * state setter the presenter calls next.
     */
    @Override
    public void onRefresh() {
        getPresenter().onRequireItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityStillExist()) {
            if (mainVisibility != null) {
                // Refetches only while the view exists, while DataVersionControl reports an update
                // for 8, and while the loading bar isn't already shown (index 1), so requests
                // don't pile up.
                if (DataVersionControl.getInstance().updateRequired(8)) {
                    if (mainVisibility.getCurrentIndex() != 1) {
                        mainVisibility.show(1);
                        getPresenter().onRequireItems();
                    }
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        if (contentLoader != null) {
            contentLoader.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();
        // The isRefreshing check keeps repeated title taps from starting a second request while
        // one is already running.
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
            getPresenter().onRequireItems();
        }
    }

    @Override
    public void setContentEmpty() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        // The swipe container stays visible (main 0) and only the calendar area shows its text
        // (index 2), so pull-to-refresh still works on an empty result.
        calendarView.clear();
        mainVisibility.show(0);
        calendarVisibility.show(2);
    }

    @Override
    public void setContentLoading() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        // Unlike the reload button, this uses the calendar's own progress bar inside the swipe
        // container, not the full loading bar.
        mainVisibility.show(0);
        calendarVisibility.show(1);
    }

    @Override
    public void setDate(String date) {
        if (activityStillExist()) {
            if (monthText != null && yearText != null && date != null) {
                // The date is read as yyyy-MM: the month label uses pattern LLLL with the first
                // letter upper-cased, and the year label uses yyyy.
                monthText.setText(Helper.upperFirstLetter(Helper.formatDate("yyyy-MM", "LLLL", date)));
                yearText.setText(Helper.formatDate("yyyy-MM", "yyyy", date));
            }
        }
    }

    @Override
    public void setItems(String currentDate, ArrayList<HolidaysListElement> items) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        // Cached for the next onCreateView and for onContentLoad's emptiness check.
        this.items = items;
        calendarView.setData(currentDate, items);
    }

    @Override
    public void showError(int stringRes) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) swipeRefresh.setRefreshing(false);
        errorTitle.setText(stringRes);
        // Main index 2 replaces the swipe container with the network error layout, whose reload
        // button calls onReloadButtonClick.
        mainVisibility.show(2);
    }
}
