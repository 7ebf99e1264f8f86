/*
 * Fragment showing a paged, pull-to-refresh list of analytics items. It switches among content,
 * loading, error and empty panels through a ViewVisibilityManager. Loads start from the content
 * loader state machine via onContentLoad, pull-to-refresh, the reload buttons, tab-title taps, and
 * onResume when DataVersionControl reports newer data; each path calls the presenter's
 * onRequireItems. Results come back through setItems, setNextPageItems, setEmpty and showError.
 * Infinite scrolling installs a load-more scroll listener after items are added, unless the
 * adapter is on its last page, and removes it before each batch is applied.
 */
package com.wellelia.main.code.fragments.analListFragment;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.AnalyticsRecyclerAdapter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListAdapter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListPresenter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListView;
import com.wellelia.main.code.interfaces.IBaseAnalListAdapter;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.AnalyticsListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.OnLoadMoreScrollListener;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

public class AnalListView extends BaseViewFragment<IAnalListPresenter> implements IAnalListView, IAnalListAdapter, SwipeRefreshLayout.OnRefreshListener,
        IContentLoaderStateMachine {
    private SwipeRefreshLayout swipeRefreshLayout;
    private StrongRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    private TextView errorTitle;

    private ViewVisibilityManager visibilityManager;

    /**
     * Key checked against DataVersionControl in onResume. It is set through setDataIndex.
     */
    private int dataIndex;

    /**
     * Created in the constructor, so it outlives view recreation. It receives viewCreated,
     * viewDestroyed and tabOpened events.
     */
    private final ContentLoaderStateMachine stateMachine;

    private View rootView;

    public AnalListView() {
        stateMachine = new ContentLoaderStateMachine(this);
    }

    private void clearScrollListeners() {
        if (recyclerView != null) recyclerView.clearOnScrollListeners();
    }

    private void initRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.analRecyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);

        // Item and predictive animations are turned off, here and in the layout manager below.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        // The adapter is kept across view recreation. Items already loaded are shown again, and
        // onContentLoad does not refetch them.
        if (adapter == null) {
            adapter = new AnalyticsRecyclerAdapter(inflater, recyclerView, this, getDisposables());
        }

        onRequireUpdateDecorator();

        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);

        if (MainApp.isNightMode()) {
            // Night mode gets a dark background for the refresh spinner.
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }

        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4
        );

        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyLayout = rootView.findViewById(R.id.empty_box);

        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);

        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);

        errorTitle = rootView.findViewById(R.id.error_title);

        Button reloadButton = rootView.findViewById(R.id.reload_network_button);

        reloadButton.setOnClickListener(this::onReloadClick);

        visibilityManager = new ViewVisibilityManager();

        // Indexes: 0 content, 1 loading, 2 connection error, 3 empty
        visibilityManager.putView(0, swipeRefreshLayout);
        visibilityManager.putView(1, loadingBar);
        visibilityManager.putView(2, errorLayout);
        visibilityManager.putView(3, emptyLayout);
    }

    private void onEmptyRefreshClick(View view) {
        // Each button switches to the loading panel and then asks for a fresh first page.
        visibilityManager.show(1);

        getPresenter().onRequireItems();
    }

    private void onReloadClick(View view) {
        visibilityManager.show(1);

        getPresenter().onRequireItems();
    }

    private void addLoadMoreListener() {
        if (recyclerView != null) {

            // Clearing first keeps at most one load-more listener attached.
            recyclerView.clearOnScrollListeners();

            recyclerView.addOnScrollListener(new OnLoadMoreScrollListener(layoutManager) {
                // The page number passed in is not used, because the interactor tracks the page
                // itself.
                @Override public void onLoadMore(int page) {
                    AnalListView.this.getPresenter().onRequireNextPageItems();
                }
            });
        }
    }

    @Override
    public void isLastPage(boolean isLastPage) {
        if (adapter != null) {
            ((IBaseAnalListAdapter) adapter).isLastPage(isLastPage);
        }
    }

    @Override
    public void onClickAnalyticsListElement(String externalId) {
        // Starts the detail activity with the item's externalId only while the activity still
        // exists.
        if (activityStillExist()) {
            Intent intent = new Intent(getActivity(), ViewAnalyticsRouterActivity.class);
            intent.putExtra("externalId", externalId);

            startActivity(intent);
        }
    }

    @Override
    public void onContentLoad() {
        // Loads only when the list is empty, so reopening a populated tab does not refetch.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().onRequireItems();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without initialisation the fragment finishes itself and returns no view.
        if (!isInit()) {
            finishFragment();

            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_anal_list, container, false);

        setHasOptionsMenu(true);

        initViews();
        initRecyclerView(inflater);

        getPresenter().onViewCreated();

        // Only an empty list starts on the loading panel.
        if (adapter.getItemCount() == 0) {
            visibilityManager.show(1);
        }

        // Tells the state machine the view exists. onContentLoad is the callback this fragment
        // gives it for starting a load.
        stateMachine.viewCreated().init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onResume checks for null because the manager is dropped here.
        visibilityManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        stateMachine.viewDestroyed();
    }

    @Override
    public void onItemsAdded() {
        // Installs the load-more listener only while more pages may exist. Once the adapter
        // reports the last page, scrolling to the end fetches nothing more.
        if (activityStillExist() && adapter != null &&
                !((IBaseAnalListAdapter) adapter).getLastPage()) {
            addLoadMoreListener();
        }
    }

    @Override
    public void onRefresh() {
        getPresenter().onRequireItems();
    }

    @Override
    public void onRequireUpdateDecorator() {
        if (activityStillExist() && recyclerView != null && recyclerView.getItemDecorationCount() > 0) {
            recyclerView.invalidateItemDecorations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!activityStillExist() || visibilityManager == null || recyclerView == null) return;

        // Reloads when the data version for dataIndex has changed, unless the loading panel (index
        // 1) is already showing. The list is scrolled back to the top for the new first page.
        if (DataVersionControl.getInstance().updateRequired(dataIndex) &&
                visibilityManager.getCurrentIndex() != 1
        ) {
            visibilityManager.show(1);

            getPresenter().onRequireItems();

            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        if (stateMachine != null) {
            stateMachine.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();

        if (!activityStillExist() || recyclerView == null) return;

        // A tap while scrolled down scrolls to the top. A tap at the top starts the spinner and
        // reloads, unless a refresh is already running.
        if (recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.scrollToPosition(0);
        } else {
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);

                getPresenter().onRequireItems();
            }
        }
    }

    public void setDataIndex(int dataIndex) {
        this.dataIndex = dataIndex;
    }

    @Override
    public void setEmpty() {
        visibilityManager.show(3);
    }

    @Override
    public void setItems(ArrayList<AnalyticsListElement> list) {
        // A running pull-to-refresh spinner stops once the first page arrives.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The old load-more listener is removed before the batch is added, and onItemsAdded
        // installs a new one if more pages remain.
        clearScrollListeners();

        ((IBaseAnalListAdapter) adapter).addAll(list);

        visibilityManager.show(0);
    }

    @Override
    public void setNextPageItems(ArrayList<AnalyticsListElement> list) {
        clearScrollListeners();

        ((IBaseAnalListAdapter) adapter).addToList(list);

        visibilityManager.show(0);
    }

    @Override
    public void showError(int errorMessage) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // errorMessage is a string resource id, such as the timeout or no-access message from the
        // interactor.
        errorTitle.setText(errorMessage);

        // Index 2 is the connection-error panel, which is used for every failure message.
        visibilityManager.show(2);
    }
}
