/*
 * Fragment listing interest rates with swipe-to-refresh and four visibility slots: list, loading
 * bar, error panel and empty panel. Loading can start from several paths, and each ends in
 * presenter.onRequireItems: onContentLoad with an empty adapter, a swipe, the empty or error
 * reload buttons, a tab-title tap at the top of the list, and onResume when
 * DataVersionControl.updateRequired(7) is true. Results return as setItems, showEmpty or
 * showError. setItems only hands rows to the adapter, and the switch to the list slot happens in
 * onItemsAdded, the IInterestListAdapter callback this fragment passes to the adapter. Tapping a
 * row opens ViewInterestRouterActivity with the row's fields as intent extras.
 */
package com.wellelia.main.code.fragments.interestListFragment;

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
import com.wellelia.main.activity.ViewInterestRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.InterestRecyclerAdapter;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListAdapter;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListPresenter;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.InterestListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.views.StrongRecyclerView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class InterestListView extends BaseViewFragment<IInterestListPresenter> implements IInterestListView,
        SwipeRefreshLayout.OnRefreshListener, IContentLoaderStateMachine, IInterestListAdapter {

    /**
     * Created with the fragment, so it outlives each view; onCreateView and onDestroyView report
     * when the view exists, and onTabSelected reports when the tab opens.
     */
    private final ContentLoaderStateMachine contentLoader = new ContentLoaderStateMachine(this);

    private SwipeRefreshLayout swipeRefresh;
    private StrongRecyclerView recyclerView;
    private TextView errorTitleView;
    private View rootView;

    private ViewVisibilityManager visibilityManager;

    private InterestRecyclerAdapter adapter;

    // ========== INIT ========================================================

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.interestRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        // Called after recyclerView is assigned, because onRequireUpdateDecorator returns early
        // while recyclerView is null.
        onRequireUpdateDecorator();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);

        // Built once per fragment instance and reattached to each new view, so its rows survive
        // view recreation; it gets this fragment as its IInterestListAdapter listener.
        if (adapter == null) {
            adapter = new InterestRecyclerAdapter(inflater, recyclerView, this, getDisposables());
        }

        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshView);

        // In night mode the spinner's background circle gets the dark color; otherwise the default
        // background is kept.
        if (MainApp.isNightMode()) {
            swipeRefresh.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }

        // The refresh spinner cycles through these four colors.
        swipeRefresh.setColorSchemeResources(
                R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefresh.setOnRefreshListener(this);

        FrameLayout container = rootView.findViewById(R.id.empty_box);
        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);

        LinearLayout errorLayout = rootView.findViewById(R.id.network_error_layout);
        errorTitleView = rootView.findViewById(R.id.error_title);

        Button errorReloadButton = rootView.findViewById(R.id.reload_network_button);
        errorReloadButton.setOnClickListener(this::onReloadClick);

        // index 0: content, 1: loading, 2: error, 3: empty
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, swipeRefresh);
        visibilityManager.putView(1, loadingBar);
        visibilityManager.putView(2, errorLayout);
        visibilityManager.putView(3, container);
    }

    // ========== CLICKS ========================================================

    private void onEmptyRefreshClick(View view) {
        // Switches to the loading slot before requesting, so the empty panel is replaced at once.
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    private void onReloadClick(View view) {
        // Same flow as the empty-panel button: loading slot first, then a new request.
        visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    @Override
    public void onClickElement(InterestListElement item) {
        // Ignores taps after the activity is gone and taps on a null row.
        if (activityStillExist() && item != null) {
            // Any exception while building or starting the intent is swallowed, and the tap then
            // does nothing.
            try {
                Intent intent = new Intent(getActivity(), ViewInterestRouterActivity.class);
                intent.putExtra("id", item.getId());
                intent.putExtra("countryCode", item.getCountryCode());
                intent.putExtra("bank", item.getBank());
                intent.putExtra("rate", item.getRate());
                intent.putExtra("modificationDate", item.getModificationDate());
                // Each field travels under its own string key; history is serialized to JSON with
                // Gson so it fits in a single string extra.
                intent.putExtra("history", new Gson().toJson(item.history));
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onContentLoad() {
        // Requests only when the adapter holds no rows, so a loader signal after items are shown
        // does not reload.
        if (adapter != null && adapter.getItemCount() == 0) {
            getPresenter().onRequireItems();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_interest_list, container, false);
        setHasOptionsMenu(true);
        bindViews();

        setupRecyclerView(inflater);

        getPresenter().onViewCreated();

        // A recreated view whose retained adapter already has rows skips the loading slot.
        if (adapter.getItemCount() == 0) {
            visibilityManager.show(1);
        }

        // Notifies the loader that the view exists only after the adapter is set, so any
        // onContentLoad it triggers can read the item count.
        contentLoader.viewCreated().init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onItemsAdded and onResume check this for null, so they do nothing once the fragment is
        // destroyed.
        visibilityManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with viewCreated in onCreateView, so the loader knows no view is present.
        contentLoader.viewDestroyed();
    }

    @Override
    public void onItemsAdded() {
        // Does nothing after the activity, the views or the visibility manager are gone.
        if (activityStillExist() && swipeRefresh != null && visibilityManager != null) {
            // Ends a running swipe spinner, then shows the list slot.
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

            visibilityManager.show(0);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe keeps its own spinner over the current slot; onItemsAdded, showEmpty and
        // showError each stop it.
        getPresenter().onRequireItems();
    }

    @Override
    public void onRequireUpdateDecorator() {
        // Does nothing until recyclerView is set, or when the activity is gone.
        if (!activityStillExist() || recyclerView == null) return;

        // With a decoration already present it only invalidates so offsets are recomputed;
        // otherwise it adds one, so repeated calls on the same list never stack decorations.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.invalidateItemDecorations();
        } else {
            // Divider drawable from resources, with 12dp TOP and 48dp BOTTOM spacing from the
            // parallel arrays, no divider before the first row, and 14dp divider height.
            SmartItemDecoration decoration = new SmartItemDecoration(
                    ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator),
                    new int[]{Helper.getDp(12.0F), Helper.getDp(48.0F)},
                    new SmartItemDecoration.SpacesTypeEnum[]{SmartItemDecoration.SpacesTypeEnum.TOP, SmartItemDecoration.SpacesTypeEnum.BOTTOM}
            );
            decoration.setFirstDivider(false);
            decoration.dividerHeight(Helper.getDp(14.0F));

            recyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on resume only when the views exist, updateRequired(7) returns true, and the
        // loading slot (1) is not already showing, so no second request starts while loading is on
        // screen.
        if (activityStillExist() && visibilityManager != null && recyclerView != null
                && DataVersionControl.getInstance().updateRequired(7)
                && visibilityManager.getCurrentIndex() != 1) {

            visibilityManager.show(1);
            getPresenter().onRequireItems();

            // Jumps back to the first row so the refreshed list is seen from the top.
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        if (contentLoader != null) {
            // Tells the loader the tab was opened; it may then call onContentLoad.
            contentLoader.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();

        // A tap while scrolled down returns to the top; a tap already at the top starts a refresh
        // with the spinner, unless one is already running.
        if (activityStillExist() && recyclerView != null) {
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                recyclerView.scrollToPosition(0);
            } else {
                if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(true);
                    getPresenter().onRequireItems();
                }
            }
        }
    }

    @Override
    public void setItems(ArrayList<InterestListElement> items) {
        // Returns to the top before the adapter receives the rows; the slot switch follows in
        // onItemsAdded.
        if (recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.scrollToPosition(0);
        }

        adapter.addAll(items);
    }

    @Override
    public void showEmpty() {
        // Stops a spinner left running by onRefresh or a tab-title tap before switching to the
        // empty slot.
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        visibilityManager.show(3);
    }

    @Override
    public void showError(int stringId) {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }

        // The error button's reload later returns from this slot to the loading slot.
        errorTitleView.setText(stringId);
        visibilityManager.show(2);
    }
}
