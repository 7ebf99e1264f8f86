/*
 * Shows the paged strategies list in a fragment and swaps between four panels through
 * ViewVisibilityManager. Every reload path calls onRequireItems: swipe, the two retry controls, a
 * tap on the tab title, a data-version change, and the first content load. A load-more scroll
 * listener calls onRequireNextPageItems. Results return through setItems, setNextPageItems,
 * setEmpty and showError, which choose the panel and stop the refresh spinner. The scroll listener
 * is cleared whenever items are delivered and is re-added in onItemsAdded unless the adapter
 * reports the last page, so at most one next-page trigger is attached.
 */
package com.wellelia.main.code.fragments.strategiesListFragment;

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
import com.wellelia.main.activity.ViewStrategiesRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.StrategiesRecyclerAdapter;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListAdapter;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListPresenter;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.StrategiesListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.OnLoadMoreScrollListener;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.List;

public class StrategiesListView extends BaseViewFragment<IStrategiesListPresenter> implements
        IStrategiesListView,
        IStrategiesListAdapter,
        SwipeRefreshLayout.OnRefreshListener,
        IContentLoaderStateMachine
{

    // visibility indexes: 0 = content, 1 = loading, 2 = network error, 3 = empty response
    private View rootView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StrongRecyclerView recyclerView;
    private StrategiesRecyclerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView errorTextView;

    private ViewVisibilityManager visibilityManager;
    /**
     * Takes this fragment as its callback target, since the fragment implements
     * IContentLoaderStateMachine, whose onContentLoad requests the first page. It is told about
     * view creation, view destruction and tab selection.
     */
    private final ContentLoaderStateMachine contentLoader = new ContentLoaderStateMachine(this);

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater inflater, final @Nullable ViewGroup container, final @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_strategies_list, container, false);
        setHasOptionsMenu(true);
        setupViews();
        setupRecyclerView(inflater);
        getPresenter().onViewCreated();
        // The adapter outlives the view because setupRecyclerView reuses it when it is non-null.
        // The loading panel is therefore shown only when no items were kept from an earlier view.
        if (adapter.getItemCount() == 0) {
            visibilityManager.show(1);
        }
        // Runs after the panels and the adapter exist, because onContentLoad reads
        // adapter.getItemCount().
        contentLoader.viewCreated().init();
        return rootView;
    }

    private void clearScrollListeners() {
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    private void setupRecyclerView(final LayoutInflater inflater) {
        final int resId = R.id.strategiesRecyclerView;
        recyclerView = rootView.findViewById(resId);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);

        recyclerView.setClipToPadding(false);
        onRequireUpdateDecorator();

        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        if (adapter == null) {
            adapter = new StrategiesRecyclerAdapter(
                    this,
                        recyclerView,
                    inflater,
                    getDisposables()
            );
        }

        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefresh);
        // Night mode swaps in a dark background behind the refresh spinner; the spinner colors are
        // the same in both modes.
        if (MainApp.isNightMode()) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);

        final LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);

        final LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        final FrameLayout emptyResponseLayout = rootView.findViewById(R.id.empty_box);
        final LinearLayout emptyRefreshLayout = rootView.findViewById(R.id.emptyRefreshButton);
        // Both retry controls show the loading panel and then reload from page 1.
        emptyRefreshLayout.setOnClickListener(this::onEmptyRefreshClick);
        errorTextView = rootView.findViewById(R.id.error_title);

        final Button reloadNetworkButton = rootView.findViewById(R.id.reload_network_button);
        reloadNetworkButton.setOnClickListener(this::onReloadClick);

        // The index keys set here must match every show() call in this class, so setupViews has to
        // run before anything calls show.
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, swipeRefreshLayout);
        visibilityManager.putView(1, loadingBar);
        visibilityManager.putView(2, networkErrorLayout);
        visibilityManager.putView(3, emptyResponseLayout);

    }

    private void onEmptyRefreshClick(final View view) {
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    private void onReloadClick(final View view) {
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    @Override
    public void onItemsAdded() {
        // Attaches the next-page trigger only while more pages may exist; once the adapter's
        // last-page flag is set, scrolling to the end requests nothing.
        if (activityStillExist()) {
            if (adapter != null && !adapter.getLastPage()) {
                addLoadMoreListener();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released here; onResume checks it for null before use.
        visibilityManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with viewCreated() in onCreateView, so the loader knows no view is available.
        contentLoader.viewDestroyed();
    }

    private void addLoadMoreListener() {
        if (recyclerView != null) {
            // Clearing first keeps a single listener, so one scroll past the end cannot fire
            // onRequireNextPageItems from several stacked listeners.
            recyclerView.clearOnScrollListeners();
            recyclerView.addOnScrollListener(new OnLoadMoreScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page) {
                    // The listener's page number is ignored; the interactor's pageIndex decides
                    // which page is fetched.
                    getPresenter().onRequireNextPageItems();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reload restarts at page 1, and setItems or showError stops the spinner.
        getPresenter().onRequireItems();
    }

    @Override
    public void isLastPage(boolean condition) {
        if (adapter != null) {
            adapter.isLastPage(condition);
        }
    }

    @Override
    public void onContentLoad() {
        // Only the first load fetches. If items are already present, for example after returning
        // to the tab, nothing is requested.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().onRequireItems();
        }
    }

    @Override
    public void onRequireUpdateDecorator() {
        if (activityStillExist()) {
            if (recyclerView != null) {
                // Later calls refresh the existing decoration instead of adding another, which
                // would draw each divider twice.
                if (recyclerView.getItemDecorationCount() > 0) {
                    recyclerView.invalidateItemDecorations();
                } else {
                    SmartItemDecoration itemDecoration = new SmartItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.material_list_base_dialog_decorator));
                    recyclerView.addItemDecoration(itemDecoration);
                }
            }
        }
    }

    @Override
    public void onClickListElement(final StrategiesListElement item) {
        if (activityStillExist()) {
            Intent intent = new Intent(getActivity(), ViewStrategiesRouterActivity.class);
            // The detail screen receives the item's id under the externalId extra.
            intent.putExtra("externalId", item.getId());
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityStillExist()) {
            if (visibilityManager != null && recyclerView != null) {
                // Passes a fixed version to DataVersionControl. A reload happens only when it
                // reports an update is required and the loading panel is not already showing,
                // which avoids a second request while one is pending.
                final int dataVersion = 11;
                final boolean requiredUpdate = DataVersionControl.getInstance().updateRequired(dataVersion);
                if (requiredUpdate && visibilityManager.getCurrentIndex() != 1) {
                    visibilityManager.show(1);
                    getPresenter().onRequireItems();
                    // Scrolls to the top so the reloaded first page starts in view.
                    if (recyclerView.computeVerticalScrollOffset() > 0) {
                        recyclerView.scrollToPosition(0);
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
        if (activityStillExist()) {
            if (recyclerView != null) {
                // The first tap scrolls to the top. A tap when already at the top starts the
                // spinner and reloads, unless a refresh is already running.
                if (recyclerView.computeVerticalScrollOffset() > 0) {
                    recyclerView.scrollToPosition(0);
                } else {
                    if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                        getPresenter().onRequireItems();
                    }
                }
            }
        }
    }

    @Override
    public void setItems(final List<StrategiesListElement> items) {
        // A swipe or a tap on the tab title may have started the spinner, so it is stopped once
        // the first page arrives.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The scroll listener stays off until onItemsAdded re-attaches it, so no next-page request
        // fires while items are being replaced.
        clearScrollListeners();
        adapter.addAll(items);
        visibilityManager.show(0);
    }

    @Override
    public void setNextPageItems(final List<StrategiesListElement> items) {
        // Cleared for the same reason as in setItems; only onItemsAdded re-adds the listener, so
        // paging continues through it.
        clearScrollListeners();
        adapter.addToList(items);
        visibilityManager.show(0);
    }

    @Override
    public void setEmpty() {
        visibilityManager.show(3);
    }

    @Override
    public void showError(int messageId) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The error panel shows the message id chosen by the interactor, such as the timeout,
        // connection or access text.
        errorTextView.setText(messageId);
        visibilityManager.show(2);
    }

}
