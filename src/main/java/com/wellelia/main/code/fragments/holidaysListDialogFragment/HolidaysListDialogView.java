/*
 * Shows one day's holidays in a dialog: the day number, the weekday name, and either a list of
 * holidays or an error text. onCreateDialog inflates the layout and wires up the list and the
 * visibility manager before asking the presenter for data. This order matters because the
 * presenter calls back into setCountryItems at once, and that method needs dialogView, the adapter
 * and the manager. The dialog closes itself whenever the fragment pauses.
 */
package com.wellelia.main.code.fragments.holidaysListDialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewDialogFragment;
import com.wellelia.main.code.adapters.HolidaysListRecyclerAdapter;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogPresenter;
import com.wellelia.main.code.fragments.holidaysListDialogFragment.interfaces.IHolidaysListDialogView;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.objects.HolidaysListElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

public class HolidaysListDialogView extends BaseViewDialogFragment<IHolidaysListDialogPresenter> implements IHolidaysListDialogView {

    public static final String MAIN_FRAGMENT_TAG = "HolidaysListDialogFragment";

    private View dialogView;
    private TextView errorView;
    private ViewVisibilityManager visibilityManager;

    private HolidaysListRecyclerAdapter adapter;

    /**
     * Sets up the list with a fixed size and no item or layout animations, then adds spacing. An
     * adapter left from an earlier onCreateDialog on this fragment is reused rather than replaced.
     */
    private void setupRecyclerView() {
        StrongRecyclerView recyclerView = dialogView.findViewById(R.id.holidaysRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        // Spacing values pair with the types by position: 8dp goes with TOP and 32dp with BOTTOM.
        SmartItemDecoration smartItemDecoration = new SmartItemDecoration(null,
                new int[]{Helper.getDp(8), Helper.getDp(32)},
                new SmartItemDecoration.SpacesTypeEnum[] {SmartItemDecoration.SpacesTypeEnum.TOP, SmartItemDecoration.SpacesTypeEnum.BOTTOM});
        smartItemDecoration.dividerHeight(Helper.getDp(8));
        recyclerView.addItemDecoration(smartItemDecoration);
        // Predictive item animations are turned off, in line with the null item animator set
        // above.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });
        if (adapter == null) {
            adapter = new HolidaysListRecyclerAdapter(recyclerView, getDisposables());
        }
        recyclerView.setAdapter(adapter);

        errorView = dialogView.findViewById(R.id.errorText);

        // index 0 holds the list, index 2 the error text
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, recyclerView);
        visibilityManager.putView(2, errorView);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = View.inflate(getActivity(), R.layout.dialog_fragment_holidays, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        setupRecyclerView();

        builder.setView(dialogView);

        // Must come after setupRecyclerView, because the presenter immediately calls
        // setCountryItems, which uses dialogView, the adapter and the visibility manager.
        getPresenter().onViewCreated();

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibilityManager = null;
    }

    /**
     * The dialog is dismissed on every pause, so it is not shown again after the fragment resumes.
     */
    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    @Override
    public void setCountryItems(int day, String weekday, ArrayList<HolidaysListElement> items) {
        TextView dayOfMonth = dialogView.findViewById(R.id.dayView);
        TextView dayOfWeek = dialogView.findViewById(R.id.dayOfWeek);
        dayOfMonth.setText(String.valueOf(day));
        dayOfWeek.setText(weekday);

        // A null or empty list shows the error view with whatever text the layout gives it.
        // Otherwise the list is shown and the items are handed to the adapter.
        if (items == null || items.size() == 0){
            visibilityManager.show(2);
        } else {
            visibilityManager.show(0);
            adapter.addAll(items);
        }
    }

    @Override
    public void showCountryListError(int resId) {
        errorView.setText(resId);
        visibilityManager.show(2);
    }
}
