/*
 * Fragment that shows the paged video analytics list, switching between list, loading, error and
 * empty panels through ViewVisibilityManager. Swipe-to-refresh, the refresh buttons, a tab-title
 * tap and a stale-data check in onResume all call onRequireItems for page 1, and the presenter
 * answers through setItems, setNextPageItems, setEmpty, showError and isLastPage. Paging works
 * through a scroll listener: after items are added, onItemsAdded arms a load-more listener unless
 * the adapter is on its last page, and each new delivery clears it first.
 * ContentLoaderStateMachine is told about view creation, view destruction and tab selection, and
 * onContentLoad loads only when the adapter is empty.
 */
package com.wellelia.main.code.fragments.analVideosListFragment;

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
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.VideoAnalyticsRecyclerAdapter;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListAdapter;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListPresenter;
import com.wellelia.main.code.fragments.analVideosListFragment.interfaces.IAnalVideoListView;
import com.wellelia.main.code.interfaces.IBaseVideoAnalAltAdapter;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.OnLoadMoreScrollListener;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

/**
 * Использует:
 * @see VideoAnalyticsRecyclerAdapter
 */
public class AnalVideoListView extends BaseViewFragment<IAnalVideoListPresenter> implements IAnalVideoListView, SwipeRefreshLayout.OnRefreshListener, IAnalVideoListAdapter, IContentLoaderStateMachine {
    private View root_view;
    private SwipeRefreshLayout swipe_layout;
    private StrongRecyclerView recycler;
    /**
     * Kept on the fragment instance and only created when null, so its items survive a view
     * rebuild and are not fetched again.
     */
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager linearLayoutManager;

    private TextView empty_message;

    private ViewVisibilityManager viewVisibilityManager;

    /**
     * Receives this fragment as its IContentLoaderStateMachine and drives onContentLoad.
     */
    private final ContentLoaderStateMachine contentLoader = new ContentLoaderStateMachine(this);

    /**
     * Removes the load-more listener, so a page already consumed cannot trigger another next-page
     * request; the null check covers calls made before the list exists.
     */
    private void clearScrollListeners() {
        if (this.recycler != null) {
            this.recycler.clearOnScrollListeners();
        }
    }

    /**
     * Настройка списка
     */
    private void setupRecyclerView(LayoutInflater inflater) {
        recycler = (StrongRecyclerView) root_view.findViewById(R.id.analRecyclerView);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        // With no item animator and no layout animation, pages appear without animating.
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        // Padding is not clipped, so items scroll through the side padding that
        // onChangeOrientation adds in landscape.
        recycler.setClipToPadding(false);

        /**
         * Декоратор для элементов
         */
        SmartItemDecoration itemDecoration = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator));
        // Rows are spaced by a 14 dp drawable divider, with none after the last row.
        itemDecoration.dividerHeight(Helper.getDp(14.0F));
        itemDecoration.setLastDivider(false);
        recycler.addItemDecoration(itemDecoration);

        // Predictive item animations are turned off, which matches the null item animator above.
        this.linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };
        recycler.setLayoutManager(linearLayoutManager);

        // An adapter created earlier is reattached to the new RecyclerView rather than replaced.
        if (adapter == null) {
            adapter = new VideoAnalyticsRecyclerAdapter(inflater, recycler, this, getDisposables());
        }
        recycler.setAdapter(adapter);
    }

    private void setupViews() {
        swipe_layout = (SwipeRefreshLayout) root_view.findViewById(R.id.swiperefresh);

        // Night mode gets a dark background behind the refresh spinner.
        if (MainApp.isNightMode()) {
            swipe_layout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
        swipe_layout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
        swipe_layout.setOnRefreshListener(this);

        /**
         * Вьюхи
         */
        LinearLayout loading_layout = (LinearLayout) root_view.findViewById(R.id.loadingBar);
        LinearLayout error_layout = root_view.findViewById(R.id.network_error_layout);
        FrameLayout empty_layout = (FrameLayout) root_view.findViewById(R.id.empty_box);

        LinearLayout refresh_btn = (LinearLayout) root_view.findViewById(R.id.emptyRefreshButton);
        refresh_btn.setOnClickListener(this::onEmptyRefreshClick);

        empty_message = root_view.findViewById(R.id.error_title);
        Button error_refresh_btn = root_view.findViewById(R.id.reload_network_button);
        error_refresh_btn.setOnClickListener(this::onReloadNetworkClick);

        // 0 - список, 1 - загрузка, 2 - ошибка, 3 - пусто
        viewVisibilityManager = new ViewVisibilityManager();
        // The swipe layout that wraps the list is the panel shown for index 0, so refreshing and
        // list content appear together.
        viewVisibilityManager.putView(0, swipe_layout);
        viewVisibilityManager.putView(1, loading_layout);
        viewVisibilityManager.putView(2, error_layout);
        viewVisibilityManager.putView(3, empty_layout);
    }

    /**
     * The loading panel is shown before the first page is requested again; the reload button below
     * behaves the same way.
     */
    private void onEmptyRefreshClick(View view) {
        viewVisibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    private void onReloadNetworkClick(View view) {
        viewVisibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Вешаем слушатель достижения конца списка после добавления элементов
     */
    private void addLoadMoreListener() {
        // Clearing before adding keeps at most one load-more listener on the list.
        if (this.recycler != null) {
            this.recycler.clearOnScrollListeners();
            this.recycler.addOnScrollListener(new OnLoadMoreScrollListener(this.linearLayoutManager) {
                @Override
                public void onLoadMore(int pages_count) {
                    // pages_count is not used, because the interactor keeps its own page counter.
                    getPresenter().onRequireNextPageItems();
                }
            });
        }
    }

    @Override
    public void isLastPage(boolean last_page) {
        // The adapter is expected to implement IBaseVideoAnalAltAdapter; the flag is stored there
        // and read back in onItemsAdded.
        if (this.adapter != null) {
            ((IBaseVideoAnalAltAdapter) this.adapter).isLastPage(last_page);
        }
    }

    @Override
    public void onChangeOrientation(boolean new_is_land) {
        super.onChangeOrientation(new_is_land);
        if (activityStillExist() && recycler != null) {
            // In landscape the list is inset on both sides by Helper's screen padding; portrait
            // removes the inset.
            final int padding_size = new_is_land ? Helper.getDp(Helper.getScreenPaddingSizeDp()) : 0;
            recycler.setPadding(padding_size, 0, padding_size, 0);
        }
    }

    @Override
    public void onClickAnalyticsListElement(VideoAnalyticsListElement element) {
        if (activityStillExist()) {
            // Every field the next screen needs travels as an intent extra, so
            // ViewVideoAnalyticsRouterActivity does not have to fetch the element again.
            Intent intent = new Intent(getActivity(), ViewVideoAnalyticsRouterActivity.class);
            intent.putExtra("id", element.getId());
            intent.putExtra("title", element.getTitle());
            intent.putExtra("videoId", element.getVideoId());
            intent.putExtra("timeFrames", element.getTimeFrames());
            intent.putExtra("dateTo", element.getDateTo());
            intent.putExtra("dateFrom", element.getDateFrom());
            intent.putExtra("pairs", element.getPairs());
            intent.putExtra("thumbUrl", element.getThumbUrl());
            intent.putExtra("imgUrl", element.getImgUrl());
            intent.putExtra("lang", element.getLang());
            intent.putExtra("createdAt", element.getCreatedAt());
            startActivity(intent);
        }
    }

    /**
     * Because loading only happens when the adapter is empty, reopening a tab that already has
     * items does not refetch.
     */
    @Override
    public void onContentLoad() {
        //Если список пустой нужно загрузить
        if (adapter != null && adapter.getItemCount() == 0) getPresenter().onRequireItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The panels and the list must be inflated and wired before the visibility manager and the
        // adapter are used below.
        root_view = inflater.inflate(R.layout.fragment_anal_list, container, false);
        setHasOptionsMenu(true);
        setupViews();
        setupRecyclerView(inflater);

        getPresenter().onViewCreated();

        //Первый раз должен быть загружен список.
        if (adapter.getItemCount() == 0) viewVisibilityManager.show(1);

        //Отдадим инфо отсюда напрямую менеджеру.
        this.contentLoader.viewCreated().init();

        return root_view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared here, which is why onResume checks it for null.
        this.viewVisibilityManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with viewCreated() in onCreateView, so the state machine knows when no view
        // exists.
        this.contentLoader.viewDestroyed();
    }

    @Override
    public void onItemsAdded() {
        if (activityStillExist()) {
            //Если страница не последняя - добавляем слушатель достигнутого конца
            if (adapter != null) {
                if (!((IBaseVideoAnalAltAdapter) adapter).getLastPage()) {
                    addLoadMoreListener();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stays on until setItems or showError turns it off.
        getPresenter().onRequireItems();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activityStillExist()) {
            if (this.viewVisibilityManager != null && this.recycler != null) {
                // Reloads when DataVersionControl reports an update for 3, unless the loading
                // panel is already up, which prevents a second request while one is in flight.
                if (DataVersionControl.getInstance().updateRequired(3) == true && this.viewVisibilityManager.getCurrentIndex() != 1) {
                    this.viewVisibilityManager.show(1);
                    getPresenter().onRequireItems();

                    // The reload replaces the list from page 1, so the view jumps back to the top.
                    if (this.recycler.computeVerticalScrollOffset() > 0) {
                        this.recycler.scrollToPosition(0);
                    }
                }
            }
        }
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        if (this.contentLoader != null) {
            // Selecting the tab lets the state machine decide whether onContentLoad should run.
            this.contentLoader.tabOpened().init();
        }
    }

    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();

        if (activityStillExist() && this.recycler != null) {
            // A first tap scrolls a scrolled list back to the top; a tap at the top starts a
            // visible refresh, and the isRefreshing check avoids sending a duplicate request.
            if (this.recycler.computeVerticalScrollOffset() > 0) {
                this.recycler.scrollToPosition(0);
            } else if (this.swipe_layout != null && !this.swipe_layout.isRefreshing()) {
                this.swipe_layout.setRefreshing(true);
                getPresenter().onRequireItems();
            }
        }
    }

    @Override
    public void setEmpty() {
        // Index 3 is the empty panel; it is reached only when page 1 comes back empty.
        viewVisibilityManager.show(3);
    }

    @Override
    public void setItems(final ArrayList<VideoAnalyticsListElement> items) {
        // The refresh spinner is stopped before the new first page is shown.
        if (this.swipe_layout != null && this.swipe_layout.isRefreshing()) {
            this.swipe_layout.setRefreshing(false);
        }

        //Информация о том что это новый список = очищаем слушатель загрузки следующей страницы
        clearScrollListeners();


        //Добавляем элементы
        ((IBaseVideoAnalAltAdapter) adapter).addAll(items);
        // The list panel replaces the loading or error panel once items are in the adapter.
        viewVisibilityManager.show(0);
    }

    @Override
    public void setNextPageItems(final ArrayList<VideoAnalyticsListElement> items) {
        //Убираем слушатель прошлой страницы
        clearScrollListeners();

        //Добавляем элементы
        ((IBaseVideoAnalAltAdapter) adapter).addToList(items);
        // The list panel is shown again even though it is normally visible already during paging.
        viewVisibilityManager.show(0);
    }

    @Override
    public void showError(final int message_res) {
        if (this.swipe_layout != null && this.swipe_layout.isRefreshing()) {
            this.swipe_layout.setRefreshing(false);
        }
        // The message goes into the error_title view inside the error panel, using the string
        // resource from the interactor.
        this.empty_message.setText(message_res);
        viewVisibilityManager.show(2);
    }
}
