/*
 * Fragment that shows one calendar event: title, optional description, country flag and name,
 * time, priority, previous, actual and forecast values, and a list of related items. It switches
 * between content, loading and error layouts through a ViewVisibilityManager, and lets the user
 * reload by swipe or by an error-screen button, both of which call the presenter's onRequireItems.
 * The presenter pushes results back through setData, showError and showLoading. onCreateView must
 * wire every view before calling onViewCreated, because the presenter may call back into those
 * views right away.
 */
package com.wellelia.main.code.fragments.calendarInfoFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.CalendarInfoRecyclerAdapter;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoPresenter;
import com.wellelia.main.code.fragments.calendarInfoFragment.interfaces.ICalendarInfoView;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.CalendarInfoResponse;
import com.wellelia.main.code.views.StrongRecyclerView;

public class CalendarInfoView extends BaseViewFragment<ICalendarInfoPresenter> implements ICalendarInfoView, SwipeRefreshLayout.OnRefreshListener {
    public static final String MAIN_FRAGMENT_TAG = "CalendarInfoFragment";
    private View rootView;
    private ViewVisibilityManager visibilityManager;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView errorTitleView;

    private CalendarInfoRecyclerAdapter adapter;

    private TextView titleView;
    private TextView descriptionView;
    private ImageView flagView;
    private TextView countryView;
    private TextView timeView;
    private ImageView priorityIconView;
    private TextView priorityTitleView;
    private TextView previousView;
    private TextView actualView;
    private TextView forecastView;
    private TextView emptyListTitleView;

    /**
     * Configures the related-items list: fixed size, no item or layout animations, 8dp values
     * given to SmartItemDecoration with TOP and BOTTOM types, and a linear layout manager with
     * predictive animations turned off.
     */
    private void setupRecyclerView(@NonNull LayoutInflater inflater) {
        StrongRecyclerView recyclerView = rootView.findViewById(R.id.calendarRecyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.addItemDecoration(new SmartItemDecoration(null, new int[]{Helper.getDp(8.0F), Helper.getDp(8.0F)}, new SmartItemDecoration.SpacesTypeEnum[]{SmartItemDecoration.SpacesTypeEnum.TOP, SmartItemDecoration.SpacesTypeEnum.BOTTOM}));
        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity()) {
                    @Override
                    public boolean supportsPredictiveItemAnimations() {
                        return false;
                    }
                }
        );

        // The adapter is built only once per fragment instance; later onCreateView calls reuse it
        // with the newly inflated RecyclerView.
        if (adapter == null)
            adapter = new CalendarInfoRecyclerAdapter(inflater, recyclerView, getDisposables());

        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshView);
        // In night mode the refresh spinner gets a dark background; the four spinner colors are
        // set in both modes.
        if (MainApp.isNightMode())
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout loadingView = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitleView = rootView.findViewById(R.id.error_title);
        Button errorButton = rootView.findViewById(R.id.reload_network_button);
        // The error screen's reload button goes through onReloadClicked, which shows the loading
        // state before asking for data.
        errorButton.setOnClickListener(this::onReloadClicked);

        titleView = rootView.findViewById(R.id.title);
        descriptionView = rootView.findViewById(R.id.description);
        flagView = rootView.findViewById(R.id.flag);
        countryView = rootView.findViewById(R.id.country);
        timeView = rootView.findViewById(R.id.time);
        priorityIconView = rootView.findViewById(R.id.priorityIcon);
        priorityTitleView = rootView.findViewById(R.id.priorityTitle);
        previousView = rootView.findViewById(R.id.previous);
        actualView = rootView.findViewById(R.id.actual);
        forecastView = rootView.findViewById(R.id.forecast);
        emptyListTitleView = rootView.findViewById(R.id.emptyListTitle);

        // States: 0 - content, 1 - loading, 2 - error
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, swipeRefreshLayout);
        visibilityManager.putView(1, loadingView);
        visibilityManager.putView(2, errorLayout);
    }

    /**
     * Unlike a swipe refresh, a button reload replaces the error layout with the loading state
     * first.
     */
    private void onReloadClicked(View view) {
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_calendar_info, viewGroup, false);
        // Views are found and visibility states registered before the presenter is told the view
        // exists, because onViewCreated can call showLoading or setData straight away and both
        // rely on these fields.
        setHasOptionsMenu(true);

        initViews();
        setupRecyclerView(inflater);

        getPresenter().onViewCreated();

        return rootView;
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stays visible as the progress indicator until setData or showError
        // stops it, and the current content stays on screen meanwhile.
        getPresenter().onRequireItems();
    }

    @Override
    public void setData(CalendarInfoResponse items) {
        // Stops the swipe spinner if this result came from a pull to refresh.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        // Any exception while filling the views, such as calling trim or equals on a null getter
        // result, drops to the error state with the generic unknown-condition message.
        try {
            titleView.setText(Helper.fromHtml(items.getEvent()));

            // A description that is empty or only whitespace hides the field; otherwise it is
            // rendered from HTML and shown.
            if (!items.getEventDescription().trim().equals("")) {
                descriptionView.setText(Helper.fromHtml(items.getEventDescription()));

                if (descriptionView.getVisibility() != View.VISIBLE)
                    descriptionView.setVisibility(View.VISIBLE);
            } else if (descriptionView.getVisibility() != View.GONE) {
                descriptionView.setVisibility(View.GONE);
            }

            Helper.setFlagImageByCountryCode(items.getCountryCode(), flagView);

            if (countryView != null)
                countryView.setText(items.getCountryName());

            // Reparses the server timestamp and keeps only hour and minute, so a value ending in
            // 14:05:30 is shown as 14:05.
            timeView.setText(
                    Helper.formatDate(
                            "yyyy-MM-dd HH:mm:ss",
                            "HH:mm",
                            items.getTime()
                    )
            );

            // Priority arrives as a string: "1" is low, "2" medium, "3" high; any other value
            // leaves the previous label and icon as they were.
            switch (items.getPriority()) {
                case "1": {
                    priorityTitleView.setText(R.string.low);

                    if (priorityIconView != null)
                        priorityIconView.setImageResource(R.drawable.ic_calendar_priority_low);
                    break;
                }
                case "2": {
                    priorityTitleView.setText(R.string.medium);

                    if (priorityIconView != null)
                        priorityIconView.setImageResource(R.drawable.ic_calendar_priority_medium);
                    break;
                }
                case "3": {
                    priorityTitleView.setText(R.string.high);

                    if (priorityIconView != null)
                        priorityIconView.setImageResource(R.drawable.ic_calendar_priority_hight);
                    break;
                }
            }

            // An empty string for previous, actual or forecast is shown as a dash.
            previousView.setText(items.getPrevious().equals("") ? "-" : items.getPrevious());
            actualView.setText(items.getActual().equals("") ? "-" : items.getActual());
            forecastView.setText(items.getForecast().equals("") ? "-" : items.getForecast());

            // With no related items the empty-list title is shown and the adapter cleared;
            // otherwise the title is hidden and the items are passed to the adapter.
            if (items.items == null || items.items.size() == 0) {
                if (emptyListTitleView.getVisibility() != View.VISIBLE)
                    emptyListTitleView.setVisibility(View.VISIBLE);

                adapter.clear();
            } else {
                if (emptyListTitleView.getVisibility() != View.GONE)
                    emptyListTitleView.setVisibility(View.GONE);

                adapter.addAll(items.items);
            }

            // The content state is chosen only after every field was filled without an exception.
            visibilityManager.show(0);
        } catch (Exception e) {
            errorTitleView.setText(R.string.vote_condition_unknown);
            visibilityManager.show(2);
        }
    }

    @Override
    public void showError(int message) {
        // Stops the swipe spinner, shows the given string resource as the error title, and
        // switches to the error layout.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

        errorTitleView.setText(message);
        visibilityManager.show(2);
    }

    @Override
    public void showLoading() {
        // Does nothing unless activityStillExist() returns true and initViews has already created
        // the visibility manager.
        if (activityStillExist()) {
            if (visibilityManager != null)
                visibilityManager.show(1);
        }
    }
}
