/*
 * Shows a settings list of date-filter choices and marks the one the current interval uses.
 * setDate and setDateInterface must be called before the view is created, or onCreateView
 * navigates back. setupRecyclerView builds five top-level rows once; the last one holds From and
 * To sub-rows filled from the interval. The picker goes straight to the adapter, so selections
 * reach the picker without passing through this fragment.
 */
package com.wellelia.main.code.fragments.settingsFragments.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellelia.main.R;
import com.wellelia.main.code.adapters.SettingsDateFilterRecyclerAdapter;
import com.wellelia.main.code.base.BaseFragment;
import com.wellelia.main.code.interfaces.ISettingsDateFilterPicker;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.DateIntervalElement;
import com.wellelia.main.code.objects.SettingsDateFilterElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;

public class DateFilterIntervalFragment extends BaseFragment {

    public static final String MAIN_FRAGMENT_TAG = "DateFilterIntervalFragment";

    private View rootView;
    private DateIntervalElement dateInterval;
    private ISettingsDateFilterPicker picker;
    private SettingsDateFilterRecyclerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        setHasOptionsMenu(true);

        // Neither field is saved across fragment recreation, so a missing one sends the user back
        // rather than building an empty list.
        if ((picker == null) || (dateInterval == null)) {
            goBackFragment();
            return rootView;
        }

        setupRecyclerView(inflater);
        return rootView;
    }

    private void setupRecyclerView(LayoutInflater  inflater) {
        StrongRecyclerView recycler = rootView.findViewById(R.id.recyclerView);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        final SmartItemDecoration smartDecorator = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));

        // Positions the decoration leaves out; keep them in step with the row layout if rows
        // change.
        int[] skipIndex = {0, 6, 7};
        smartDecorator.setSkipItems(skipIndex);

        recycler.addItemDecoration(smartDecorator);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recycler.setLayoutManager(manager);

        if (adapter == null) {
            ArrayList<SettingsDateFilterElement> data = new ArrayList<>();

            // Indices 0 to 3 are plain rows whose titles come from DateFilterManager for the same
            // index.
            data.add(new SettingsDateFilterElement(0, DateFilterManager.getTitleByIndex(0)));
            data.add(new SettingsDateFilterElement(1, DateFilterManager.getTitleByIndex(1)));
            data.add(new SettingsDateFilterElement(2, DateFilterManager.getTitleByIndex(2)));
            data.add(new SettingsDateFilterElement(3, DateFilterManager.getTitleByIndex(3)));

            // Row 4 takes an extra int argument and carries two sub-rows. Their ids, 98 and 99,
            // stay clear of the 0 to 4 range used by the top-level rows.
            SettingsDateFilterElement element = new SettingsDateFilterElement(4, DateFilterManager.getTitleByIndex(4), 1);
            element.subItems = new ArrayList<>();
            element.subItems.add(new SettingsDateFilterElement(98,  getString(R.string.date_from), dateInterval.getFrom(), 1, 1));
            element.subItems.add(new SettingsDateFilterElement(99,  getString(R.string.date_to), dateInterval.getTo(), 1, 1));
            data.add(element);


            // Only top-level rows are compared, so sub-rows are never marked, and an index outside
            // 0 to 4 leaves every row unmarked. Example: getIndex() == 4 marks the row holding the
            // From and To sub-rows.
            for (SettingsDateFilterElement date : data) {
                if (date.index == dateInterval.getIndex()) {
                    date.selected = true;
                }
            }

            // Built once per fragment instance; a recreated view reattaches this adapter rather
            // than reading dateInterval again.
            adapter = new SettingsDateFilterRecyclerAdapter(inflater, data, picker);
        }

        recycler.setAdapter(adapter);
    }

    public void setDate(DateIntervalElement dateInterval) {
        this.dateInterval = dateInterval;
    }

    public void setDateInterface(ISettingsDateFilterPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.date_filter);
    }



}
