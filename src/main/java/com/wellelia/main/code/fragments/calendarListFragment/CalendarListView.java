/*
 * Fragment for the calendar list tab: a date header with previous, next and picker controls above
 * a swipe-to-refresh list. User actions are forwarded to the presenter, which answers through
 * setDate, setContentLoading, setItems, setContentEmpty and showError. mainVisibility switches
 * between the list area, a full loading bar and a network error layout. contentVisibility switches
 * inside the list area between the RecyclerView, a progress bar and the empty-list text. A
 * ContentLoaderStateMachine receives view creation, tab selection and view destruction, and
 * onContentLoad requests items only while the adapter is empty.
 */
package com.wellelia.main.code.fragments.calendarListFragment;

import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.activity.ViewCalendarRouterActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.CalendarRecyclerAdapter;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListAdapter;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListPresenter;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListView;
import com.wellelia.main.code.interfaces.IContentLoaderStateMachine;
import com.wellelia.main.code.managers.ContentLoaderStateMachine;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.CalendarListElement;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

public class CalendarListView
        extends BaseViewFragment<ICalendarListPresenter>
        implements ICalendarListView, SwipeRefreshLayout.OnRefreshListener, IContentLoaderStateMachine, ICalendarListAdapter {

    /**
     * Created with the fragment rather than the view, so it outlives onDestroyView; it is told
     * viewCreated, tabOpened and viewDestroyed as they happen.
     */
    private final ContentLoaderStateMachine loaderStateMachine = new ContentLoaderStateMachine(this);

    /**
     * Index 0 is the list area, 1 the full loading bar and 2 the network error. It is set in
     * setupViews and nulled in onDestroy, and onItemsAdded and onResume check for null.
     */
    private ViewVisibilityManager mainVisibility;
    /**
     * Index 0 is the RecyclerView, 1 the inner progress bar and 2 the empty-list text; these only
     * matter while mainVisibility shows index 0.
     */
    private ViewVisibilityManager contentVisibility;

    private View rootView;
    private TextView errorTitleView;
    /**
     * Kept across view recreation because setupRecyclerView reuses an existing adapter. Loaded
     * items therefore survive a new view, and onCreateView picks the initial visibility from its
     * counts.
     */
    private CalendarRecyclerAdapter adapter;

    private StrongRecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView monthView, yearView;

    /**
     * Настраивает переключение между списком, прогресс баром и текстом ошибки.
     */
    private void setupContentVisibility() {
        contentVisibility = new ViewVisibilityManager();
        // This needs recyclerView, so it must run after setupRecyclerView.
        contentVisibility.putView(0, recyclerView);
        contentVisibility.putView(1, rootView.findViewById(R.id.contentProgressBar));
        contentVisibility.putView(2, rootView.findViewById(R.id.contentErrorText));
    }

    private void setupRecyclerView(LayoutInflater inflater) {
        recyclerView = rootView.findViewById(R.id.calendarRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);

        // Отключаем анимации элементов
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);

        recyclerView.setClipToPadding(false);

        // Called after recyclerView is assigned, because onRequireUpdateDecorator returns early
        // while it is null.
        onRequireUpdateDecorator();

        // Менеджер без предиктивных анимаций
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null)
            adapter = new CalendarRecyclerAdapter(inflater, recyclerView, this, getDisposables());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Настраивает вьюшки.
     */
    private void setupViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshView);

        // меняем цвет фона "подгрузка"
        if (MainApp.isNightMode())
            swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        swipeRefreshLayout.setColorSchemeResources(
                R.color.colorSwipeToRefresh1,
                R.color.colorSwipeToRefresh2,
                R.color.colorSwipeToRefresh3,
                R.color.colorSwipeToRefresh4);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);

        //Дата
        monthView = rootView.findViewById(R.id.dateMonth);
        yearView = rootView.findViewById(R.id.dateYear);

        ImageView prevDay = rootView.findViewById(R.id.previousDay);
        // The header arrows and date button only forward to the presenter, which owns the selected
        // date.
        prevDay.setOnClickListener(this::onPreviousDayClick);

        ImageView nextDay = rootView.findViewById(R.id.nextDay);
        nextDay.setOnClickListener(this::onNextDayClick);

        LinearLayout dateButton = rootView.findViewById(R.id.dateButton);
        dateButton.setOnClickListener(this::onDateButtonClick);


        // Инициализирует TextView заголовка error_layout
        errorTitleView = rootView.findViewById(R.id.error_title);

        // кнопка перезагрузки
        Button reloadNetworkButton = rootView.findViewById(R.id.reload_network_button);
        reloadNetworkButton.setOnClickListener(this::onReloadClick);

        // Настраиваем приоритет виджетов
        mainVisibility = new ViewVisibilityManager();
        mainVisibility.putView(0, swipeRefreshLayout);// список
        mainVisibility.putView(1, loadingBar);// прогресс бар
        mainVisibility.putView(2, networkErrorLayout);// ошибка соединения

    }

    private void onPreviousDayClick(View view) {
        getPresenter().onSetCalendarYesterday();
    }

    private void onNextDayClick(View view) {
        getPresenter().onSetCalendarTomorrow();
    }

    private void onDateButtonClick(View view) {
        getPresenter().onClickDatePicker();
    }

    private void onReloadClick(View view) {
        // Switches to the full loading bar before asking for items, so the error layout disappears
        // at once.
        mainVisibility.show(1);
        getPresenter().onRequireItems();
    }

    /**
     * Пользователь кликнул на элемент
     */
    @Override
    public void onClickElement(CalendarListElement calendarItem) {
        if (activityStillExist()) {
            Intent openActivity = new Intent(getActivity(), ViewCalendarRouterActivity.class);
            // Only the element id is passed on, under the extra key "id".
            openActivity.putExtra("id", calendarItem.getId());
            startActivity(openActivity);
        }
    }

    /** Загружает элементы, если список пуст. **/
    @Override
    public void onContentLoad() {
        // Skips the request when the list already has items, so reopening the tab or recreating
        // the view does not fetch again.
        if (adapter != null && adapter.getItemCount() == 0) getPresenter().onRequireItems();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Without initialisation the fragment finishes itself and inflates nothing.
        if (!isInit()) {
            finishFragment();
            return null;
        }

        rootView = inflater.inflate(R.layout.fragment_calendar_list, container, false);

        setHasOptionsMenu(true);

        // Order matters here. setupViews creates mainVisibility and the header, setupRecyclerView
        // creates recyclerView, and setupContentVisibility needs that recyclerView.
        setupViews();
        setupRecyclerView(inflater);
        setupContentVisibility();

        // Сообщает что fragment создался. Начинаем работать.
        getPresenter().onViewCreated();

        // The initial state comes from the retained adapter. An empty adapter shows the full
        // loading bar, and an adapter whose original item count is zero shows the list area with
        // the empty text. Otherwise nothing is switched here.
        if (adapter.getItemCount() == 0) {
            mainVisibility.show(1);// покажем пока прогресс бар
        } else if (adapter.getOriginalItemCount() == 0) {
            mainVisibility.show(0);// покажем список
            contentVisibility.show(2);// покажем ошибку что список пуст
        }

        // Started last, after the views and visibility managers exist.
        loaderStateMachine.viewCreated().init();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is cleaned up with the fragment, and nulling the managers makes
        // onItemsAdded and onResume return early afterwards.
        if(getPresenter()!=null) getPresenter().onDestroy();
        mainVisibility = null;
        contentVisibility = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        loaderStateMachine.viewDestroyed();
    }

    /**
     * Вызывается после добавления виджетов в список.
     */
    @Override
    public void onItemsAdded() {
        // Adapter callback that may arrive after the view or fragment is gone, which is why it has
        // these guards.
        if (!activityStillExist() || swipeRefreshLayout == null || mainVisibility == null || contentVisibility == null)
            return;

        // cancel swipe refresh
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // показываем контент списка
        mainVisibility.show(0);
        contentVisibility.show(0);
    }

    @Override
    public void onRefresh() {
        // мы только что сделали свайп, обновим список
        getPresenter().onRequireItems();
    }

    /**
     * Настраивает декоратор списка.
     */
    @Override
    public void onRequireUpdateDecorator() {
        if (!activityStillExist() || recyclerView == null) return;
        // After the first call a decoration already exists, so later calls only recompute offsets
        // rather than stacking a second one.
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.invalidateItemDecorations();
            return;
        }

        // 12 dp and 48 dp are passed in the same order as TOP and BOTTOM. The divider is left out
        // before the first item and is 14 dp high.
        SmartItemDecoration smartItemDecoration = new SmartItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.drawable.calendar_list_decorator),
                new int[]{Helper.getDp(12.0F), Helper.getDp(48.0F)},
                new SmartItemDecoration.SpacesTypeEnum[]{
                        SmartItemDecoration.SpacesTypeEnum.TOP,
                        SmartItemDecoration.SpacesTypeEnum.BOTTOM}
        );
        smartItemDecoration.setFirstDivider(false);
        smartItemDecoration.dividerHeight(Helper.getDp(14.0F));
        recyclerView.addItemDecoration(smartItemDecoration);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!activityStillExist() || mainVisibility == null || recyclerView == null) return;
        // Reloads when DataVersionControl reports stale data, unless the full loading bar is
        // already showing.
        if (DataVersionControl.getInstance().updateRequired(6) && mainVisibility.getCurrentIndex() != 1) {
            // данные устарели, показываем прогресс бар
            mainVisibility.show(1);
            getPresenter().onRequireItems();
            // Returns to the top so the reloaded list is seen from its first item.
            if (recyclerView.computeVerticalScrollOffset() > 0) {
                // прокручиваем список наверх
                recyclerView.scrollToPosition(0);
            }
        }

    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();

        if (loaderStateMachine != null) {
            // Every tab selection is reported to the state machine, not only the first one.
            loaderStateMachine.tabOpened().init();
        }
    }

    //Мы нажали на заголовок вкладки еще раз
    @Override
    public void onTabTitleClick() {
        super.onTabTitleClick();
        if (!activityStillExist() || recyclerView == null) return;

        // нужно пролистать наверх
        if (recyclerView.computeVerticalScrollOffset() > 0) {
            recyclerView.scrollToPosition(0);
        } else {
            // это мы и так наверху, давайте обновим список
            if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
                getPresenter().onRequireItems();
            }
        }


    }

    @Override
    public void setContentEmpty() {
        // убираем виджет загрузки, если он был
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Clearing the adapter makes onContentLoad and the next onCreateView treat the list as
        // empty, so they load again.
        adapter.clear();

        mainVisibility.show(0);// показываем контент
        contentVisibility.show(2);// ошибку (список пуст)
    }

    @Override
    public void setContentLoading() {

        // убираем виджет загрузки, если он был
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Unlike showError and the reload button, this keeps the list area and shows only its
        // inner progress bar.
        mainVisibility.show(0);// показываем контент
        contentVisibility.show(1);// покажем пока прогресс бар
    }

    @Override
    public void setDate(String date) {
        if (activityStillExist()) {
            if(monthView == null || yearView == null || date == null) return;
            // The input must be yyyy-MM-dd as the presenter formats it; day and month name go to
            // one view and the year to the other.
            monthView.setText(Helper.formatDate("yyyy-MM-dd", "d MMMM", date));
            yearView.setText(Helper.formatDate("yyyy-MM-dd", "yyyy", date));
        }
    }

    /**
     * Установить новые items
     */
    @Override
    public void setItems(ArrayList<CalendarListElement> items) {
        if(activityStillExist()) {
            if(recyclerView == null) return;
            // Scrolls to the top before adding items, so a new day starts at its first item;
            // switching to the list is left to onItemsAdded.
            recyclerView.scrollToPosition(0);
            adapter.addAll(items);
        }
    }

    @Override
    public void showError(int error) {

        // убираем виджет загрузки, если он был
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // The argument is a string resource id used as the error title. mainVisibility index 2
        // replaces the whole list area, including the empty text.
        errorTitleView.setText(error);
        mainVisibility.show(2);// ошибка соединения
    }

}
