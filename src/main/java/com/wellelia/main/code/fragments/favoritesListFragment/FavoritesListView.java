/*
 * Fragment showing the favorites list in a pull-to-refresh recycler, with separate empty and error
 * panels switched through a visibility manager. Each load goes through the presenter: on resume,
 * on a pull, on the error panel's reload button, and on a tab-title tap made at the top of the
 * list. The presenter answers with setItems, setEmpty or showError, which choose the panel to
 * show. Tapping an item opens an article screen for its id, and the adapter is marked as the last
 * page, so the list does not page.
 */
package com.wellelia.main.code.fragments.favoritesListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListAdapter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListPresenter;
import com.wellelia.main.code.fragments.favoritesListFragment.interfaces.IFavoritesListView;
import com.wellelia.main.code.interfaces.IBaseAnalListAdapter;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.AnalyticsListElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

public class FavoritesListView extends BaseViewFragment<IFavoritesListPresenter> implements IFavoritesListView, IFavoritesListAdapter, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Views
     */
    private View rootView;
    /**
     * The layout view with id analRecyclerView has to be this subclass, or the cast in
     * setupRecyclerView fails.
     */
    private StrongRecyclerView recyclerView;
    /**
     * Built once in setupRecyclerView and kept while the fragment lives; it is cast to
     * IBaseAnalListAdapter wherever items or the last-page flag are set.
     */
    private RecyclerView.Adapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView errorTitleView;

    /**
     * Created in setupViews and cleared in onDestroy; setEmpty, setItems and showError use it
     * without a null check, so they may only run while it is set.
     */
    private ViewVisibilityManager visibilityManager;

    /**
     * ViewFragment
     */

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorites_list, container, false);
        setHasOptionsMenu(true);
        setupViews();
        setupRecyclerView(inflater);
        // This creates the presenter's storage manager before onResume fires the first
        // onRequireItems; otherwise that first load would be dropped.
        getPresenter().onViewCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibilityManager = null;
    }

    @Override
    public void onRefresh() {
        // Pull gesture: the spinner is already showing and stops in setItems or showError.
        getPresenter().onRequireItems();
    }

    @Override
    public void onRequireUpdateDecorator() {
        // With decorations already attached they are just recomputed; with none, the adapter is
        // marked as the last page again.
        if (activityStillExist() && recyclerView != null) {
            if (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.invalidateItemDecorations();
            } else {
                ((IBaseAnalListAdapter) adapter).isLastPage(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from storage on every resume, so favorites changed on another screen appear on
        // return.
        getPresenter().onRequireItems();
    }


    @Override
    public void onTabSelected() {
        super.onTabSelected();
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();

        if (activityStillExist() && recyclerView != null) {
            // Away from the top, the first tap only jumps to position 0; a tap at the top starts a
            // visible refresh unless one is already running, so repeated taps don't queue loads.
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

    /**
     * View
     */

    @Override
    public void setEmpty() {
        visibilityManager.show(3);
    }

    @Override
    public void setItems(ArrayList<AnalyticsListElement> items) {
        // The guard is needed because loads from onResume or the reload button run without the
        // spinner.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        ((IBaseAnalListAdapter) adapter).addAll(items);
        visibilityManager.show(0);
    }

    @Override
    public void showError(int errorMessageStringId) {
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        // The text is the string resource chosen by the interactor, for example the
        // unknown-condition message when storage returns null.
        errorTitleView.setText(errorMessageStringId);
        visibilityManager.show(2);
    }

    /**
     * Adapter
     */

    @Override
    public void onClickAnalyticsListElement(String articleId) {
        if (activityStillExist()) {
            Intent intent = new Intent(getActivity(), ViewAnalyticsRouterActivity.class);
            // The article id is passed to the next activity under the extra key externalId.
            intent.putExtra("externalId", articleId);
            startActivity(intent);
        }
    }

    /**
     * Setup
     */

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = (StrongRecyclerView) rootView.findViewById(R.id.analRecyclerView);

        // Fixed size, no item animator, no layout animation and, below, no predictive animations
        // keep list updates from animating.
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        // Created only once per fragment instance and marked as the last page, because favorites
        // arrive as one complete list.
        if (adapter == null) {
            adapter = new AnalyticsRecyclerAdapter(inflater, recyclerView, this, getDisposables());
            ((IBaseAnalListAdapter) adapter).isLastPage(true);
        }
        // Runs before setAdapter; a fresh recycler has no decorations yet, so this takes the
        // last-page branch.
        onRequireUpdateDecorator();

        recyclerView.setAdapter(adapter);
    }

    private void setupViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // Night mode only changes the spinner background; the four scheme colours apply in both
        // modes.
        if (MainApp.isNightMode()) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout networkErrorLayout =  rootView.findViewById(R.id.network_error_layout);
        FrameLayout emptyLayout = rootView.findViewById(R.id.empty_box);

        LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
        // The shared empty panel is customised here: the refresh button is hidden, and it gets a
        // star icon and the no-favorites text.
        emptyRefreshButton.setVisibility(View.GONE);
        ImageView emptyImageView = rootView.findViewById(R.id.emptyImageView);
        emptyImageView.setImageResource(R.drawable.ic_star);
        TextView emptyTitleView = rootView.findViewById(R.id.emptyTitleView);
        emptyTitleView.setText(R.string.no_favorites);

        errorTitleView = rootView.findViewById(R.id.error_title);
        Button networkReloadButton = rootView.findViewById(R.id.reload_network_button);
        networkReloadButton.setOnClickListener(this::onReloadButtonClick);

        // 0: data, 2: network error, 3: empty list
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, swipeRefreshLayout);
        visibilityManager.putView(2, networkErrorLayout);
        visibilityManager.putView(3, emptyLayout);

    }

    /**
     * Reload from the error panel runs the same storage load as a pull, but without showing the
     * spinner.
     */
    private void onReloadButtonClick(View view) {
        getPresenter().onRequireItems();
    }
}
