/*
 * Fragment that shows the signals list, lets the user pick a timeframe, and opens a detail screen
 * for a pair. Loading requests come from swipe-to-refresh, reload and empty buttons, tab events,
 * toolbar updates and resume, and all of them go through presenter.onRequireItems. Results come
 * back as setItems, showError or setEmpty. setItems feeds the adapter, which is handed this
 * fragment as its ISignalsListAdapter listener and reports back through onAddItemsFinish and
 * onAddItemsFail. A ViewVisibilityManager swaps between content (0), loading (1), network error
 * (2) and empty (3). ContentLoaderStateMachine gates the first load on view creation and tab
 * opening.
 */
package com.wellelia.main.code.fragments.signalsListFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.activity.ViewSignalsRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.SignalsRecyclerAdapter;
import com.wellelia.main.code.data.TimeframesHelper;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListAdapter;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListPresenter;
import com.wellelia.main.code.fragments.signalsListFragment.interfaces.ISignalsListView;
import com.wellelia.main.code.interfaces.IAlertDialog;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.SignalsElement;
import com.wellelia.main.code.objects.SignalsListChoiceItem;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.MetatraderUtils;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignalsListView extends BaseViewFragment<ISignalsListPresenter> implements ISignalsListView,
        SwipeRefreshLayout.OnRefreshListener, ISignalsListAdapter, IContentLoaderStateMachine {
    /**
     * Request code passed with the server picker launch in onMTButtonClick.
     */
    public static final int REQUEST_CODE_METATRADER_SERVER_PICKER = 32;
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StrongRecyclerView recyclerView;
    private SignalsRecyclerAdapter adapter;
    private ViewVisibilityManager visibilityManager;
    private TextView timeframeTitle;
    private TextView errorTitle;
    private LinearLayout timeframeButton;
    /**
     * Receives this fragment as IContentLoaderStateMachine and is driven by viewCreated, tabOpened
     * and viewDestroyed; onContentLoad is its load hook.
     */
    private final ContentLoaderStateMachine contentLoaderStateMachine = new ContentLoaderStateMachine(this);
    /**
     * Chooses between classic and grid layout. It is read in onCreate, used to build the adapter
     * and set the timeframe button, and changed only through setGeneralViewType.
     */
    private boolean classicView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before onCreateView, so setupViews and the adapter constructor see the saved
        // choice.
        classicView = BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A sub page restored without its presenter leaves; its multi-page screen adds a new one.
        if (!isInit()) {
            finishFragment();
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_signals_list, container, false);
        setHasOptionsMenu(true);

        // Order matters: setupViews creates visibilityManager and setupRecyclerView creates
        // adapter, and both are used just below.
        setupViews();
        setupRecyclerView(inflater);

        getPresenter().onViewCreated();

        // The adapter is kept across view recreation by the null check in setupRecyclerView, so a
        // recreated view that still holds items skips the loading state.
        if (adapter.getItemCount() == 0) {
            visibilityManager.show(1);
        }
        // Reports view creation to the state machine, which may then call onContentLoad to fetch
        // items.
        contentLoaderStateMachine.viewCreated().init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (visibilityManager != null) {
            visibilityManager = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tells the state machine the view is gone, so later tab events do not act on destroyed
        // views.
        contentLoaderStateMachine.viewDestroyed();
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.signalsRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        // Adds 48dp bottom spacing, with a separate drawable for the last divider.
        SmartItemDecoration smartItemDecoration = new SmartItemDecoration(null, Helper.getDp(48.0F), SmartItemDecoration.SpacesTypeEnum.BOTTOM);
        smartItemDecoration.setLastDivider(ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator));
        recyclerView.addItemDecoration(smartItemDecoration);
        // Predictive animations are turned off here, and item and layout animations are nulled
        // above, so item changes are applied without animation.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(manager);

        // Created only once per fragment instance and reused when the view is rebuilt. Later
        // layout changes go through setGridView, not reconstruction.
        if (adapter == null) adapter = new SignalsRecyclerAdapter(getActivity(), inflater, recyclerView, classicView, this, getDisposables());
        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        FrameLayout mainSignalsView = rootView.findViewById(R.id.mainSignalsView);

        timeframeButton = rootView.findViewById(R.id.timeframeButton);
        // Classic view hides the timeframe picker entirely.
        timeframeButton.setVisibility(classicView ? View.GONE : View.VISIBLE);
        timeframeTitle = rootView.findViewById(R.id.timeframeTitle);
        timeframeButton.setOnClickListener(this::onTimeframeClick);
        // Uses the same preference key that is handed to the choice dialog in onTimeframeClick,
        // with "m1" as the default. The shown title is looked up in the same timeframe map.
        String timeframe = BasePreferencesManager.getString("SIGNALS_TIMEFRAME", "m1");
        timeframeTitle.setText(TimeframesHelper.getSignalsTimeframes().get(timeframe));

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode()) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout network_error_layout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout empty_box = rootView.findViewById(R.id.empty_box);
        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);

        errorTitle = rootView.findViewById(R.id.error_title);

        Button reload = rootView.findViewById(R.id.reload_network_button);
        reload.setOnClickListener(this::onReloadClick);

        // Index mapping used by every show call in this class: 0 content, 1 loading, 2 network
        // error, 3 empty.
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, mainSignalsView);
        visibilityManager.putView(1, loadingBar);
        visibilityManager.putView(2, network_error_layout);
        visibilityManager.putView(3, empty_box);

    }

    private void onTimeframeClick(View v) {
        // Guards against clicks arriving after the activity or views are gone.
        if (!activityStillExist()) return;
        if (timeframeTitle == null) return;
        if (adapter == null) return;

        showDialog(AlertsManager.createChoicePreferencesDialog(
                getActivity(),
                getResources().getString(R.string.timeframe),
                "SIGNALS_TIMEFRAME",
                TimeframesHelper.getSignalsTimeframes(),
                this::onTimeframeChosen

        ));
    }

    /**
     * Switches to loading first, so the spinner is visible until one of the result callbacks
     * replaces it.
     */
    private void onEmptyRefreshClick(View v) {
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    private void onReloadClick(View v) {
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Dialog callback. It updates only the title and the adapter's timeframe; no new request is
     * made.
     */
    private void onTimeframeChosen(String fieldName, String value, String title) {
        timeframeTitle.setText(title);
        if (adapter != null) {
            adapter.setTimeframe(value);
        }
    }

    @Override
    public void onTabSelected() {
        // Each time the tab is selected, the state machine gets a chance to trigger onContentLoad.
        super.onTabSelected();
        if (contentLoaderStateMachine != null) {
            contentLoaderStateMachine.tabOpened().init();
        }
    }

    @Override
    public void onContentLoad() {
        // Loads only when the adapter is empty, so returning to a filled tab does not refetch.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().onRequireItems();
        }
    }

    @Override
    public void onTabTitleClick() {
        // The first click scrolls to the top; a click when already at the top starts a refresh,
        // unless one is running.
        super.onTabTitleClick();
        if (!activityStillExist()) return;
        if (recyclerView != null) {
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.scrollToPosition(0);
            } else if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                getPresenter().onRequireItems();
            }
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().onRequireItems();
    }

    @Override
    public void toolbarUpdate() {
        // Refreshes only when no swipe refresh is running and the loading state (1) is not shown,
        // which avoids duplicate requests.
        super.toolbarUpdate();
        if (!activityStillExist()) return;
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && visibilityManager.getCurrentIndex() != 1) {
            swipeRefreshLayout.setRefreshing(true);
            getPresenter().onRequireItems();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityStillExist() && visibilityManager != null && recyclerView != null) {
            // When DataVersionControl.updateRequired(4) is true and no load is showing, the list
            // is reloaded and scrolled back to the top.
            if (DataVersionControl.getInstance().updateRequired(4) && visibilityManager.getCurrentIndex() != 1) {
                visibilityManager.show(1);
                getPresenter().onRequireItems();
                if (recyclerView.computeVerticalScrollOffset() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void setItems(LinkedHashMap<String, HashMap<String, SignalsElement>> items) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        adapter.addAll(items);
    }

    @Override
    public void setEmpty() {
        if (!activityStillExist()) return;
        visibilityManager.show(3);
    }

    @Override
    public void onMTButtonClick(String server) {
        if (!activityStillExist()) return;
        MetatraderUtils.onMTButtonClick(getActivity(), Helper.getOnlyLetters(server),
                REQUEST_CODE_METATRADER_SERVER_PICKER);
    }

    @Override
    public void showSignalPickerDialog(Context context, String title, SignalsListChoiceItem[] items, int selected,
                                              IAlertDialog double_click) {
        if (!activityStillExist()) return;
        showDialog(AlertsManager.createSignalsChoicePickerDialog(context, title, items, selected, double_click));
    }

    @Override
    public void onClickSignalsElement(String pair, HashMap<String, SignalsElement> element) {
        if (!activityStillExist()) return;
        if (element == null || pair == null) return;
        try {
            Intent openSignalActivity = new Intent(getActivity(), ViewSignalsRouterActivity.class);
            openSignalActivity.putExtra("pair", pair);
            openSignalActivity.putExtra("timeFrames", new Gson().toJson(element));
            startActivity(openSignalActivity);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onAddItemsFail() {
        if (!activityStillExist()) return;
        showError(R.string.vote_condition_unknown);
    }

    @Override
    public void onAddItemsFinish() {
        visibilityManager.show(0);
    }

    @Override
    public void showError(int messageId) {
        if (!activityStillExist()) return;
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        errorTitle.setText(messageId);
        visibilityManager.show(2);

    }

    /**
     * Switches between classic and grid layout only when idle: no swipe refresh, not in loading
     * state, and the adapter has items. It returns true when applied. It returns false otherwise
     * and leaves classicView and the button unchanged, so the caller can tell whether the switch
     * took effect.
     */
    public boolean setGeneralViewType(boolean aClassicView) {
        if (!activityStillExist()) return false;
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing() && visibilityManager.getCurrentIndex() != 1
            && adapter != null && adapter.getItemCount() > 0) {
            classicView = aClassicView;
            timeframeButton.setVisibility(aClassicView ? View.GONE : View.VISIBLE);
            adapter.setGridView(aClassicView);
            return true;
        }

        return false;
    }
}
