/*
 * Fragment that shows the fix-dates list with pull-to-refresh, infinite scrolling and four
 * mutually exclusive panels (content, loading, network error, empty), switched by
 * ViewVisibilityManager. Swipe refresh, the empty and error reload buttons, a tab title tap and
 * resuming with stale data all call onRequireItems; scrolling near the end calls
 * onRequireNextPageItems through OnLoadMoreScrollListener. The load-more listener is removed
 * whenever items are delivered and re-added in onItemsAdded only while the adapter is not on its
 * last page. ContentLoaderStateMachine receives view-created, view-destroyed and tab-opened
 * events, and its onContentLoad callback starts the first load only when the adapter is empty.
 */
package com.wellelia.main.code.fragments.fixDatesListFragment;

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
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.FixDatesRecyclerAdapter;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListAdapter;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListPresenter;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.FixDatesListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.OnLoadMoreScrollListener;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.List;

public class FixDatesListView extends BaseViewFragment<IFixDatesListPresenter> implements IFixDatesListView, IFixDatesListAdapter, SwipeRefreshLayout.OnRefreshListener, IContentLoaderStateMachine {

    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StrongRecyclerView recyclerView;
    private FixDatesRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView errorTitle;
    private ViewVisibilityManager visibilityManager;
    /**
     * Final and created with the fragment, so it outlives view recreation; onContentLoad is its
     * callback into this class.
     */
    private final ContentLoaderStateMachine loaderStateMachine = new ContentLoaderStateMachine(this);

    /**
     * Basic recycler view initializing method
     */
    private void setupRecyclerView(LayoutInflater inflater) {
        this.recyclerView = rootView.findViewById(R.id.fixDatesRecyclerView);

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setVerticalScrollBarEnabled(false);
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutAnimation(null);
        this.recyclerView.setClipToPadding(false);

        this.layoutManager = new LinearLayoutManager(this.getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        this.recyclerView.setLayoutManager(this.layoutManager);

        // The adapter is kept across view recreation, so existing items survive and onCreateView
        // can skip forcing the loading panel.
        if (this.adapter == null) {
            this.adapter = new FixDatesRecyclerAdapter(inflater, this.recyclerView, this, getDisposables());
        }

        this.recyclerView.setAdapter(this.adapter);
    }

    private void setupViews() {
        //swipe refresh
        this.swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);

        // Only night mode sets a dark spinner background; day mode keeps the default.
        if (MainApp.isNightMode()) {
            this.swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this.getContext(), R.color.colorSwipeToRefreshDarkBg));
        }

        this.swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkError = rootView.findViewById(R.id.network_error_layout);
        FrameLayout listEmpty = rootView.findViewById(R.id.empty_box);

        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        // Both the empty-state button and the network-error button end in the same full reload as
        // a swipe.
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);

        //network error
        this.errorTitle = rootView.findViewById(R.id.error_title);
        Button reloadNetworkButton = rootView.findViewById(R.id.reload_network_button);

        reloadNetworkButton.setOnClickListener(this::onReloadNetworkClick);

        //indices: 0 content, 1 loading, 2 network error, 3 empty list
        this.visibilityManager = new ViewVisibilityManager();
        this.visibilityManager.putView(0, this.swipeRefreshLayout);
        this.visibilityManager.putView(1, loadingBar);
        this.visibilityManager.putView(2, networkError);
        this.visibilityManager.putView(3, listEmpty);
    }

    private void onEmptyRefreshClick(View v) {
        // The loading panel is shown before the request; the response later switches to content,
        // error or empty.
        this.visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    private void onReloadNetworkClick(View v) {
        this.visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Adding RecyclerView scroll listener
     */
    private void addLoadMoreListener() {
        if (this.recyclerView != null) {
            //remove listeners if they're active
            this.recyclerView.clearOnScrollListeners();

            //adding listener to recycler view
            this.recyclerView.addOnScrollListener(new OnLoadMoreScrollListener(this.layoutManager) {
                @Override
                public void onLoadMore(int lastFetchedPage) {
                    getPresenter().onRequireNextPageItems();
                }
            });
        }
    }

    /**
     * Clear all scroll listeners if its added
     */
    private void clearScrollListeners() {
        if (this.recyclerView != null) {
            this.recyclerView.clearOnScrollListeners();
        }
    }

    @Override
    public void isLastPage(boolean isLastPage) {
        if (this.adapter != null) {
            this.adapter.isLastPage(isLastPage);
        }
    }

    @Override
    public void onContentLoad() {
        // Loads only while the list is empty, so reopening a tab that already has content does not
        // refetch.
        if (this.adapter != null && this.adapter.getItemCount() == 0) {
            getPresenter().onRequireItems();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //CREATE MAIN VIEW
        rootView = inflater.inflate(R.layout.fragment_fix_dates_list, container, false);
        setHasOptionsMenu(true);

        //SETUP VIEWS
        setupViews();

        //SETUP RECYCLER VIEW
        setupRecyclerView(inflater);

        //ON VIEW CREATED
        getPresenter().onViewCreated();

        //SETUP LOADBAR VISIBILITY
        if (this.adapter.getItemCount() == 0) {
            // A reused adapter that still holds items leaves the loading panel unforced.
            this.visibilityManager.show(1);
        }

        //set loading content on created
        this.loaderStateMachine.viewCreated().init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulled here; onResume checks for null before using it.
        this.visibilityManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with viewCreated in onCreateView so the state machine knows the view is gone.
        this.loaderStateMachine.viewDestroyed();
    }

    @Override
    public void onItemsAdded() {
        if (this.activityStillExist()) {
            // Together with the listener clearing in setItems and setNextPageItems, this keeps
            // load-more from firing once the last page is reached.
            if (this.adapter != null && !this.adapter.getLastPage()) {
                addLoadMoreListener();
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner shown by SwipeRefreshLayout is turned off later in setItems or showError.
        getPresenter().onRequireItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.activityStillExist() && this.visibilityManager != null && this.recyclerView != null) {
            // Skips the reload while loading (index 1) is already shown, so a pending request is
            // not duplicated.
            if (DataVersionControl.getInstance().updateRequired(10) && this.visibilityManager.getCurrentIndex() != 1) {
                this.visibilityManager.show(1);
                getPresenter().onRequireItems();
                if (this.recyclerView.computeVerticalScrollOffset() > 0) {
                    this.recyclerView.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        if (this.loaderStateMachine != null) {
            this.loaderStateMachine.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();

        if (this.activityStillExist()) {
            if (this.recyclerView != null) {
                // First tap scrolls to the top; a tap while already at the top, with no refresh
                // running, starts a refresh with a visible spinner.
                if (this.recyclerView.computeVerticalScrollOffset() > 0) {
                    this.recyclerView.scrollToPosition(0);
                } else if (this.swipeRefreshLayout != null && !this.swipeRefreshLayout.isRefreshing()) {
                    this.swipeRefreshLayout.setRefreshing(true);
                    getPresenter().onRequireItems();
                }
            }
        }
    }

    @Override
    public void setEmpty() {
        // Index 3 is the empty-list panel.
        this.visibilityManager.show(3);
    }

    @Override
    public void setItems(List<FixDatesListElement> items) {
        //removing swipe refreshing if its active
        if (this.swipeRefreshLayout != null && this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }

        //clear scroll listeners
        clearScrollListeners();

        // Used for page-1 results; later pages go through addToList in setNextPageItems.
        this.adapter.addAll(items);

        // Content panel; this also hides the loading panel shown by a reload button.
        this.visibilityManager.show(0);
    }

    @Override
    public void setNextPageItems(List<FixDatesListElement> items) {
        //clear scroll listeners
        clearScrollListeners();

        // Appends a later page to the items already shown.
        this.adapter.addToList(items);

        this.visibilityManager.show(0);
    }

    @Override
    public void showError(int errorCodeResId) {
        //removing swipe refreshing if its active
        if (this.swipeRefreshLayout != null && this.swipeRefreshLayout.isRefreshing()) {
            this.swipeRefreshLayout.setRefreshing(false);
        }

        //draw error title
        this.errorTitle.setText(errorCodeResId);
        this.visibilityManager.show(2);
    }
}
