/*
 * Shows the video course list as a fragment and switches between four panels (list, loading, error
 * and empty) through a ViewVisibilityManager. Pull to refresh, a tap on the tab title, the empty
 * and error retry buttons, and a resume after a data change each call the presenter's
 * onRequireItems. The presenter answers through showItems, showEmpty or showError, and each of
 * these also stops the refresh spinner. A ContentLoaderStateMachine is told about view creation,
 * view destruction and tab selection. It receives this fragment as its callback, whose
 * onContentLoad requests items only while the adapter is empty. Tapping a course opens
 * VideoPlayerActivity with its URL.
 */
package com.wellelia.main.code.fragments.videoCoursesListFragment;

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
import com.wellelia.main.activity.VideoPlayerActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.VideoCoursesRecyclerAdapter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListAdapter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListPresenter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.interfaces.IVideoCoursesListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.VideoCoursesListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

/**
 * Страница с курсами
 */

public class VideoCoursesListView extends BaseViewFragment<IVideoCoursesListPresenter> implements IVideoCoursesListView,
		IVideoCoursesListAdapter, SwipeRefreshLayout.OnRefreshListener, IContentLoaderStateMachine {

    private View rootView;

	/**
	 * Created once and kept across view re-creation, because onDestroyView does not clear it, so a
	 * rebuilt view reattaches the items already loaded.
	 */
	private VideoCoursesRecyclerAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	private StrongRecyclerView recyclerView;
    private TextView errorTitleView;

	// индексы: 0 - данные, 1 - загрузка, 2 - ошибка, 3 - пусто
	private ViewVisibilityManager visibilityManager;
	/**
	 * Final and created together with the fragment, so it outlives each view and is told about
	 * viewCreated and viewDestroyed for every view in turn.
	 */
	private final ContentLoaderStateMachine loaderStateMachine = new ContentLoaderStateMachine(this);

	@Override
	@Nullable
	public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_video_courses_list, container, false);
		setHasOptionsMenu(true);

		// setupViews builds visibilityManager and setupRecyclerView creates adapter. Both must run
		// before the empty-adapter check below, which reads both.
		setupViews();
		setupRecyclerView(inflater);

		// IMPORTANT!
		getPresenter().onViewCreated();

		// нет данных в ресайклере
		if (adapter.getItemCount() == 0)
			visibilityManager.show(1);

		// фрагмент вьюшка
        loaderStateMachine.viewCreated().init();

		return this.rootView;
	}

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Cleared here so the null check in onResume skips the refresh logic after destruction.
        this.visibilityManager = null;
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();
        this.loaderStateMachine.viewDestroyed();
    }

	@Override
	public void onTabSelected () {
		super.onTabSelected();
		
		if (loaderStateMachine != null)
		    loaderStateMachine.tabOpened().init();
	}

    @Override
    public void onTabTitleClick () {
        super.onTabTitleClick();

        // этот фрагмент открыт
        if (activityStillExist()) {
            RecyclerView recycler = this.recyclerView;
            // If the list is scrolled, the first tap only returns it to the top. A tap when it is
            // already at the top starts a refresh with the spinner shown, unless one is already
            // running, which keeps repeated taps from stacking requests.
            if (recycler != null) {
                // скинем скрол вверх
                if (recycler.computeVerticalScrollOffset() > 0) {
                    recyclerView.scrollToPosition(0);
                    
                } else {
                    // уже скачем список сверху
                    // или пользователь хочет обновить
                    if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                        getPresenter().onRequireItems();
                    }
                }
            }
        }
    }
	
	@Override
	public void onContentLoad () {
		// The null check covers calls made before setupRecyclerView has run. When items are
		// already shown, the call does nothing.
		if (adapter != null && adapter.getItemCount() == 0)
			getPresenter().onRequireItems();
	}

    @Override
    public void onResume () {
        super.onResume();
        if (activityStillExist() && this.visibilityManager != null && recyclerView != null) {
            // The refresh runs only when DataVersionControl.updateRequired(12) returns true. If
            // the loading panel (index 1) is already visible, a request is taken to be in progress
            // and no second one is sent.
            if (DataVersionControl.getInstance().updateRequired(12)) {
                // загрузка уже идёт
                if (this.visibilityManager.getCurrentIndex() == 1)
                    return;

                // нужно обновить данные
                this.visibilityManager.show(1);
                getPresenter().onRequireItems();

                // After the request is sent, the list is scrolled back to the top so the new data
                // is seen from its first item.
                if (recyclerView.computeVerticalScrollOffset() > 0)
                    recyclerView.scrollToPosition(0);
            }
        }
    }

	private void setupViews () {
		// инициализация
		refreshLayout = rootView.findViewById(R.id.swipeRefreshView);

		// In night mode the spinner background switches to the dark color; otherwise the default
		// background is kept.
		if (MainApp.isNightMode())
			refreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
		
		refreshLayout.setColorSchemeResources(
				R.color.colorSwipeToRefresh1,
				R.color.colorSwipeToRefresh2,
				R.color.colorSwipeToRefresh3,
				R.color.colorSwipeToRefresh4);
		refreshLayout.setOnRefreshListener(this);

		FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
		LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
		LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);

		LinearLayout emptyRefreshButton = rootView.findViewById(R.id.emptyRefreshButton);
		emptyRefreshButton.setOnClickListener(this::onEmptyRefreshClick);

		errorTitleView = rootView.findViewById(R.id.error_title);

		Button reloadNetworkButton = rootView.findViewById(R.id.reload_network_button);
		reloadNetworkButton.setOnClickListener(this::onReloadNetworkClick);
		
		// Indices follow the field comment: 0 is the refresh layout that wraps the list, 1
		// loading, 2 error and 3 empty. show(n) makes that panel the visible one.
		visibilityManager = new ViewVisibilityManager();
		visibilityManager.putView(0, refreshLayout);
		visibilityManager.putView(1, loadingBar);
		visibilityManager.putView(2, networkErrorLayout);
		visibilityManager.putView(3, emptyBox);
	}

    @Override
    public void onRefresh () {
        // происходи обновление
        getPresenter().onRequireItems();
    }

    private void setupRecyclerView (LayoutInflater inflater) {
        this.recyclerView = this.rootView.findViewById(R.id.videoCoursesRecyclerView);

        // Item and layout animations are turned off, and the layout manager below also disables
        // predictive animations, so list updates appear without animation.
        this.recyclerView.setHasFixedSize(true); // for performing
        this.recyclerView.setVerticalScrollBarEnabled(false);
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setLayoutAnimation(null);
        this.recyclerView.setClipToPadding(false);

        // decorator
        this.onRequireUpdateDecorator();

        // layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            // Отключаем предиктивные анимации
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        this.recyclerView.setLayoutManager(layoutManager);

        // set adapter
        if (this.adapter == null)
            this.adapter = new VideoCoursesRecyclerAdapter(inflater, recyclerView, this, getDisposables());

        // An adapter kept from an earlier view is reused rather than recreated, so its items stay
        // until the presenter sends new ones.
        this.recyclerView.setAdapter(this.adapter);
    }
    
    @Override
    public void onRequireUpdateDecorator () {
	    // Also called from setupRecyclerView. It returns without effect when the activity is gone
	    // or the recycler has not been found.
	    if (!activityStillExist())
            return;

        // декорация
        if (this.recyclerView == null)
            return;

        // Only one decoration is added here. The first call creates it, and later calls only
        // invalidate it so offsets are recomputed for the current items.
        if (this.recyclerView.getItemDecorationCount() > 0) {
            this.recyclerView.invalidateItemDecorations();

        } else {
            // The 48dp spacing is applied as bottom space, and calendar_list_decorator is drawn as
            // the last divider.
            int mDividerPadding = Helper.getDp(48.0F);
            SmartItemDecoration decoration = new SmartItemDecoration(null, mDividerPadding, SmartItemDecoration.SpacesTypeEnum.BOTTOM);
            decoration.setLastDivider(ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator));
            this.recyclerView.addItemDecoration(decoration);
        }
    }

    @Override
    public void onClickListElement (VideoCoursesListElement element) {
        if (!this.activityStillExist() || element == null)
            return;

        try {
            // The course URL is passed under the extra key "url". Any exception while building or
            // starting the intent is caught, and the tap then has no effect.
            Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
            intent.putExtra("url", element.getUrl());
            startActivity(intent);

        } catch (Exception e) {
        }
    }
    
	/**
	 * Both retry buttons show the loading panel before requesting, which also makes onResume skip
	 * a second request while this one runs.
	 */
	private void onEmptyRefreshClick (View view) {
		// делаем запрос на сервер
		this.visibilityManager.show(1);
		getPresenter().onRequireItems();
	}

	/**
	 * Same as the empty-state retry, but triggered from the network error panel.
	 */
	private void onReloadNetworkClick (View view) {
		// делаем запрос на сервер
		this.visibilityManager.show(1);
		getPresenter().onRequireItems();
	}

	/**
	 * Each result method first stops the pull-to-refresh spinner, since the load may have been
	 * started by onRefresh or a tab-title tap.
	 */
	@Override
	public void showEmpty () {
	    // закрываем обновление
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

		visibilityManager.show(3);
	}

	@Override
	public void showError (int message) {
	    // закрываем обновление
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

        // message is a string resource id sent by the interactor, so setText resolves it as a
        // resource.
        errorTitleView.setText(message);
        visibilityManager.show(2);
	}

	@Override
	public void showItems (ArrayList<VideoCoursesListElement> list) {
        // закрываем обновление
        if (refreshLayout != null && refreshLayout.isRefreshing())
            refreshLayout.setRefreshing(false);

		// загружаем данные
		this.adapter.addAll(list);

		// After the adapter receives the list, the view returns to the top and index 0 replaces
		// whichever loading, error or empty panel was shown.
		if (recyclerView.computeVerticalScrollOffset() > 0)
			recyclerView.scrollToPosition(0);

		visibilityManager.show(0);
	}
}
