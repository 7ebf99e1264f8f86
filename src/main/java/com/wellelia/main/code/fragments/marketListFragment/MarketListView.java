/*
 * Fragment that shows the market list and switches between four panels in a ViewVisibilityManager:
 * 0 is the swipe-refresh list, 1 the loading bar, 2 the network error layout and 3 the empty box.
 * Item requests go to the presenter from pull to refresh, the reload and empty-refresh buttons, a
 * tab title tap, a resume with stale data and the content loader state machine. The presenter
 * answers through setItems, showError or setEmpty, and each of these selects the matching panel.
 * onCreateView must inflate the layout and run both setup methods before its item-count check uses
 * the adapter and the visibility manager.
 */
package com.wellelia.main.code.fragments.marketListFragment;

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
import com.wellelia.main.code.adapters.MarketRecyclerAdapter;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListAdapter;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListPresenter;
import com.wellelia.main.code.fragments.marketListFragment.interfaces.IMarketListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.MarketListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

public class MarketListView
        extends BaseViewFragment<IMarketListPresenter>
        implements IMarketListView, IMarketListAdapter, SwipeRefreshLayout.OnRefreshListener, IContentLoaderStateMachine {

    /**
     * Created with the fragment and kept for its whole life, with this fragment as its
     * IContentLoaderStateMachine callback. It is told when the view is created, when it is
     * destroyed and when the tab opens.
     */
    private final ContentLoaderStateMachine contentLoaderStateMachine = new ContentLoaderStateMachine(this);

    private View rootView;
    private StrongRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView errorTitleView;

    private MarketRecyclerAdapter adapter;
    private ViewVisibilityManager visibilityManager;

    /**
     * Setup recycler view
     */
    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.signalsRecyclerView);
        recyclerView.setHasFixedSize(true); // чтобы не пересчитывалось
        recyclerView.setVerticalScrollBarEnabled(false); // disable scroll bar
        recyclerView.setItemAnimator(null); // disable default animations
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        // elements decoration
        onRequireUpdateDecorator();

        // linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // adapter
        if (adapter == null) {
            // The adapter is built only once. Later views reattach the same adapter, which is why
            // onCreateView and onContentLoad may find items already present.
            adapter = new MarketRecyclerAdapter(inflater, recyclerView, this, getDisposables());
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Setup all views
     */
    private void setupViews() {
        // init swipe refresh layout
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode()) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(
                    ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg)
            );
        }
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4
        );
        swipeRefreshLayout.setOnRefreshListener(this);

        // search different views
        LinearLayout loadingBarLayout = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        FrameLayout resultEmptyBox = rootView.findViewById(R.id.empty_box);

        // init clickListeners
        final LinearLayout refreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        refreshButton.setOnClickListener(this::onEmptyRefreshClick);

        errorTitleView = rootView.findViewById(R.id.error_title);
        final Button btnReloadNetwork = rootView.findViewById(R.id.reload_network_button);
        btnReloadNetwork.setOnClickListener(this::onReloadNetworkClick);

        // view visibility manager
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, swipeRefreshLayout);
        visibilityManager.putView(1, loadingBarLayout);
        visibilityManager.putView(2, networkErrorLayout);
        visibilityManager.putView(3, resultEmptyBox);
    }

    /**
     * Во вьюшке с пустым контнетом при нажатии
     * на кнопку обновить - перекидываем на спиннер и получаем данные
     */
    private void onEmptyRefreshClick(View view) {
        // The loading panel is shown before the request, so the user sees progress until setItems,
        // showError or setEmpty selects another panel.
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Обработчик нажатия на кнопку перезагрузки сети
     * @param view view
     */
    private void onReloadNetworkClick(View view) {
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Content load from state machine
     */
    @Override
    public void onContentLoad() {
        // Items are loaded only when the adapter exists and is empty, so returning to a list that
        // already has items does not fetch again. Before the first onCreateView the adapter is
        // null, and the request is skipped.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().onRequireItems();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // A sub page restored without its presenter leaves; its multi-page screen adds a new one.
        if (!isInit()) {
            finishFragment();
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_market_list, container, false);
        setHasOptionsMenu(true);

        // setup views
        setupViews();

        // handle recycler view
        setupRecyclerView(inflater);

        // view created
        getPresenter().onViewCreated();

        // If the view is rebuilt while the reused adapter still holds items, the loading panel is
        // skipped. On the first creation the adapter holds zero items, so the loading panel is
        // shown.
        if (adapter.getItemCount() == 0) {
            visibilityManager.show(1);
        }

        // The state machine is told about the view only after the adapter and the visibility
        // manager exist, because onContentLoad reads the adapter and asks the presenter for items.
        contentLoaderStateMachine.viewCreated().init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The visibility manager is cleared only when the fragment itself is destroyed, not in
        // onDestroyView. onResume checks for null before using it.
        visibilityManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentLoaderStateMachine.viewDestroyed();
    }

    @Override
    public void onRefresh() {
        // The SwipeRefreshLayout already shows its own spinner here, so no loading panel is
        // selected. setItems or showError stops the spinner.
        getPresenter().onRequireItems();
    }

    /**
     * Обновить разметку
     */
    @Override
    public void onRequireUpdateDecorator() {
        // setupRecyclerView and the adapter can call this at any time, because the adapter
        // receives this fragment as its IMarketListAdapter. Without an activity or a recycler view
        // the call does nothing.
        if (activityStillExist() && recyclerView != null) {
            // The first call adds one SmartItemDecoration with 32 dp of bottom spacing. Later
            // calls only invalidate the decorations, so repeated calls never add a second
            // decoration.
            if (recyclerView.getItemDecorationCount() > 0) {
                // invalidate
                recyclerView.invalidateItemDecorations();

            } else {

                recyclerView.addItemDecoration(
                        new SmartItemDecoration(
                                null,
                                Helper.getDp(32.0F),
                                SmartItemDecoration.SpacesTypeEnum.BOTTOM
                        )
                );
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // при возвращении в приложение проверяем, устарели ли данные
        if (
                activityStillExist() &&
                        visibilityManager != null &&
                        recyclerView != null &&
                        DataVersionControl.getInstance().updateRequired(5)) {
            // The reload is skipped while the loading panel is already showing, so returning to
            // the app does not send a second request while one is still running.
            if (visibilityManager.getCurrentIndex() != 1) {
                visibilityManager.show(1);
                getPresenter().onRequireItems();

                if (recyclerView.computeVerticalScrollOffset() > 0) {
                    recyclerView.scrollToPosition(0); // make scroll top
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        if (contentLoaderStateMachine != null) {
            contentLoaderStateMachine.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();

        // A tap on the tab title while the list is scrolled moves it back to the top. A tap while
        // it is already at the top starts a visible refresh, unless a refresh is already running.
        if (activityStillExist() && recyclerView != null) {
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.scrollToPosition(0);

            } else if (swipeRefreshLayout != null) {
                // просто рефреш
                if (!swipeRefreshLayout.isRefreshing()) {
                    // разворачиваем
                    swipeRefreshLayout.setRefreshing(true);
                    // грузим
                    getPresenter().onRequireItems();
                }
            }
        }
    }

    @Override
    public void setEmpty() {
        visibilityManager.show(3);
    }

    /**
     * Вывести весь список
     */
    @Override
    public void setItems(ArrayList<MarketListElement> items) {
        // A pull-to-refresh spinner is stopped before the list is shown. Requests started from a
        // button or from onResume have no spinner, so the check skips them.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The adapter receives the items before the list panel is selected, so the panel appears
        // with its content already in place.
        adapter.addAll(items);
        visibilityManager.show(0);
    }

    /**
     * Show error layout
     */
    @Override
    public void showError(int messageRes) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // messageRes is a string resource id chosen by the interactor, for example
        // R.string.no_access for HTTP 403. It is shown as the title of the error layout.
        errorTitleView.setText(messageRes);
        visibilityManager.show(2);
    }
}
