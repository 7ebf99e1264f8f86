/*
 * Fragment that shows the server list with loading, error and empty screens and lets the user pick
 * one server as the hosting activity's result. onCreateView wires the views and the recycler, then
 * asks the presenter for items when the adapter is empty. The presenter answers through setItems,
 * setEmpty or showError, and the adapter reports back through onItemsAdded, which switches to the
 * content screen. A single-item list can be picked automatically when the input bundle asks for
 * it.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.MetaTraderServersRecyclerAdapter;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerPresenter;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.interfaces.IMetaTraderServerView;
import com.wellelia.main.code.interfaces.IMetaTraderServersCallback;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.MetaTraderServerElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.List;

public class MetaTraderServerView extends BaseViewFragment<IMetaTraderServerPresenter> implements IMetaTraderServerView, SwipeRefreshLayout.OnRefreshListener, IMetaTraderServersCallback{

    public static final String MAIN_FRAGMENT_TAG = "MetaTraderServerFragment";
        private SwipeRefreshLayout swipeRefreshLayout;
        private MetaTraderServersRecyclerAdapter adapter;
        private StrongRecyclerView recyclerView;
        /**
         * Maps the four screen states to their layouts; rebuilt in setupViews and set to null in
         * onDestroy.
         */
        private ViewVisibilityManager visibilityManager;
        private View rootView;
        private TextView errorTitle;


    /**
     * Arguments passed in through setInputData; setItems reads only the auto_pick_single_server
     * flag from them, so they must be set before items arrive.
     */
    private Bundle inputData;

    public MetaTraderServerView() {
    }

    private void setupRecyclerView(LayoutInflater inflater) {
            recyclerView = rootView.findViewById(R.id.metatraderServersRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        // Runs after recyclerView is assigned, so the divider decoration is attached here on first
        // setup.
        onRequireUpdateDecorator();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager);

            // The adapter outlives a recreated view, so its items are kept and onCreateView skips
            // the reload when the adapter is not empty.
            if (this.adapter == null)
                this.adapter = new MetaTraderServersRecyclerAdapter(inflater, recyclerView, this, getDisposables());
            recyclerView.setAdapter(this.adapter);

    }

    private void setupViews() {
            swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshView);
        if (MainApp.isNightMode()) {
                swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(getContext(), R.color.colorSwipeToRefreshDarkBg));
        }
            swipeRefreshLayout.setColorSchemeResources(R.color.colorSwipeToRefresh1, R.color.colorSwipeToRefresh2, R.color.colorSwipeToRefresh3, R.color.colorSwipeToRefresh4);
            swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);

        FrameLayout emptyBox = rootView.findViewById(R.id.empty_box);
        rootView.findViewById(R.id.emptyRefreshButton).setOnClickListener(this::onEmptyRefreshClick);

        errorTitle = rootView.findViewById(R.id.error_title);
        rootView.findViewById(R.id.reload_network_button).setOnClickListener(this::onReloadClick);

        // states: 0 content, 1 loading, 2 error, 3 empty
        visibilityManager = new ViewVisibilityManager();
            visibilityManager.putView(0, swipeRefreshLayout);
            visibilityManager.putView(1, loadingBar);
            visibilityManager.putView(2, networkErrorLayout);
            visibilityManager.putView(3, emptyBox);
    }

    /**
     * Both retry buttons switch to the loading screen before requesting. Swipe-to-refresh does
     * not, and keeps the list visible under its spinner.
     */
    private void onEmptyRefreshClick(View v) {
            visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    private void onReloadClick(View v) {
            visibilityManager.show(1);
        getPresenter().onRequireItems();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_metatrader_server, container, false);
        setHasOptionsMenu(true);

        // Without a presenter nothing can load. The back stack is popped when it holds more than
        // one entry, and the bare layout is returned with no listeners wired.
        if (this.getPresenter() == null) {
            if (activityStillExist() && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
                return rootView;
        }

        setupViews();
        setupRecyclerView(inflater);

        this.getPresenter().onViewCreated();

        // Example: on first creation the adapter has 0 items, so the loading screen shows and a
        // request goes out. On a recreation with 12 items already in the adapter, no request is
        // sent.
        if (this.adapter != null && this.adapter.getItemCount() == 0) {
            visibilityManager.show(1);
            getPresenter().onRequireItems();
        }

            return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        visibilityManager = null;
    }

    @Override
    public void onItemSelected(String server) {
        // Acts only when the activity's back stack has exactly one entry. The chosen name is
        // returned under picked_server with RESULT_OK, and the activity finishes.
        if (this.activityStillExist() && this.getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
            Intent data = new Intent();
            data.putExtra("picked_server", server);
            this.getActivity().setResult(Activity.RESULT_OK, data);
            this.getActivity().finish();
        }

    }

    @Override
    public void onItemsAdded() {
        // visibilityManager is cleared in onDestroy, so these checks keep a late adapter callback
        // from touching a destroyed fragment.
        if (activityStillExist() && this.swipeRefreshLayout != null && visibilityManager != null) {
            if(this.swipeRefreshLayout.isRefreshing()){
                this.swipeRefreshLayout.setRefreshing(false);
            }
            visibilityManager.show(0);
        }

    }

    @Override
    public void onRefresh() {
        this.getPresenter().onRequireItems();
    }

    @Override
    public void onRequireUpdateDecorator() {
        if (activityStillExist() && this.recyclerView != null) {
            // The divider is added at most once; later calls only redraw the existing decorations.
            if (this.recyclerView.getItemDecorationCount() > 0) {
                this.recyclerView.invalidateItemDecorations();
                return;
            }
            SmartItemDecoration dividerItemDecoration = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_dialog_decorator));
            dividerItemDecoration.setLastDivider(false);
            dividerItemDecoration.setPreLastDivider(false);
            dividerItemDecoration.setFirstDivider(false);
            this.recyclerView.addItemDecoration(dividerItemDecoration);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set only when the host is a BaseActivity that has an action bar.
        if (activityStillExist() && getActivity() instanceof BaseActivity && ((BaseActivity)getActivity()).getSupportActionBar() != null) {
            ((BaseActivity)getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.metarrader_servers));
        }

    }

    @Override
    public void setEmpty() {
        visibilityManager.show(3);
    }

    @Override
    public void setInputData(Bundle data) {
        this.inputData = data;
    }

    @Override
    public void setItems(List<MetaTraderServerElement> items) {

        // Auto-pick needs exactly one item with the flag present and true. For example, one server
        // with the flag true is saved under METATRADER_SERVER and returned at once, while two
        // servers, or one server without the flag, go to the adapter.
        if(items.size() == 1 && inputData != null && inputData.containsKey("auto_pick_single_server") && inputData.getBoolean("auto_pick_single_server")){

            BasePreferencesManager.setString("METATRADER_SERVER", items.get(0).getName());

            onItemSelected(items.get(0).getName());
            return;
        }
        this.adapter.addAll(items);
    }

    @Override
    public void showError(int resource) {
        // Stops the swipe-refresh spinner so it does not keep spinning over the error screen after
        // a failed refresh.
        if (this.swipeRefreshLayout != null && this.swipeRefreshLayout.isRefreshing()) {
                this.swipeRefreshLayout.setRefreshing(false);
        }

        errorTitle.setText(resource);
        visibilityManager.show(2);
    }

}
