/*
 * Shows a checkable list of values for a settings option and hands the picker to the adapter.
 * Before the view is created, the caller fills the items through one of the setDate overloads and
 * sets the picker. The caller may also set titles and the flag that is passed to the adapter's
 * emptyFull. Without items or a picker, onCreateView navigates back. The adapter is created once
 * from these fields, so setters called after the first view is built do not change it.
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
import com.wellelia.main.code.adapters.SettingsMultiChoiceRecyclerAdapter;
import com.wellelia.main.code.base.BaseFragment;
import com.wellelia.main.code.interfaces.ISettingsMultiChoicePicker;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.ListChoiceItem;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiChoiceListFragment extends BaseFragment {

    public static final String MAIN_FRAGMENT_TAG = "MultiChoiceListFragment";

    private View rootView;
    private ISettingsMultiChoicePicker picker;
    private SettingsMultiChoiceRecyclerAdapter adapter;
    private ArrayList<ListChoiceItem> choiceItems;
    /**
     * String resource id passed to the adapter as the list title.
     */
    private int listTitle;
    /**
     * String resource id for the toolbar; 0 means onResume leaves the title unchanged.
     */
    private int toolbarTitle;
    /**
     * Passed to the adapter's emptyFull; it stays true unless the caller changes it.
     */
    private boolean emptyFullFlag = true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        setHasOptionsMenu(true);

        // The items and picker are not saved across recreation, so if either is missing the screen
        // pops itself instead of showing an empty list.
        if ((picker == null) || (choiceItems == null)) {
            goBackFragment();
            return rootView;
        }

        setupRecyclerView(inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolbarTitle != 0)
            setTitle(toolbarTitle);
    }

    private void setupRecyclerView(LayoutInflater  inflater) {
        StrongRecyclerView recycler = rootView.findViewById(R.id.recyclerView);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        final SmartItemDecoration smartDecorator = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));

        // Skips position 0 and the position just past the last item. Example: with 3 items, the
        // skipped positions are 0 and 4.
        int[] skipIndex = {0, choiceItems.size() + 1};
        smartDecorator.setSkipItems(skipIndex);

        recycler.addItemDecoration(smartDecorator);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recycler.setLayoutManager(manager);

        // Built only once, so a recreated view reuses this adapter and its check state.
        if (adapter == null) {

            adapter = new SettingsMultiChoiceRecyclerAdapter(inflater, choiceItems, picker);
            adapter.setListTitle(listTitle);
            adapter.emptyFull(emptyFullFlag);
        }

        recycler.setAdapter(adapter);
    }

    /**
     * Each value serves as both arguments of its item. An empty selectedValues checks every item;
     * otherwise only values it contains are checked. Example: values {a, b, c} with {} checks all
     * three, and with {b} checks only b.
     */
    public void setDate(String[] values, String[] selectedValues) {
        choiceItems = new ArrayList<>();
        for (String value : values) {
            choiceItems.add(new ListChoiceItem(value, value, ((selectedValues.length == 0) || (Arrays.asList(selectedValues).contains(value)))));
        }
    }

    public void setDateInterface(ISettingsMultiChoicePicker picker) {
        this.picker = picker;
    }

    public void setListTitle(int title) {
        this.listTitle = title;
    }

    public void setToolbarTitle(int toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }

    public void emptyFull(boolean flag) {
        this.emptyFullFlag = flag;
    }


    /**
     * Each entry's key and value go to the item in that order, and selection is matched by key.
     * The LinkedHashMap keeps the items in insertion order, and an empty selectedValues checks
     * every item, as in the array overload.
     */
    public void setDate(LinkedHashMap<String, String> values, String[] selectedValues) {
        choiceItems = new ArrayList<>();
        for (Map.Entry<String, String> set : values.entrySet()) {
            choiceItems.add(new ListChoiceItem(set.getKey(), set.getValue(), ((selectedValues.length == 0) || (Arrays.asList(selectedValues).contains(set.getKey())))));
        }
    }
}
