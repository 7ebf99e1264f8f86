/*
 * Shows a settings list for choosing which countries a filter covers: one row for picking
 * countries by hand, a header, then an all-countries row and one row per region. The caller must
 * call setDate and setDateInterface before the view is created, or onCreateView navigates straight
 * back. setupRecyclerView builds the rows once, marks the one that matches the current country
 * array, and gives the adapter this fragment for both of its callback parameters. A new selection
 * arrives through onSelected, which stores it and passes it to the picker. onCallCountryPicker
 * opens a dialog seeded with the stored array, and the dialog reports back to this fragment.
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
import com.wellelia.main.code.adapters.SettingsCountriesFilterRecyclerAdapter;
import com.wellelia.main.code.base.BaseFragment;
import com.wellelia.main.code.data.CalendarFilterCountries;
import com.wellelia.main.code.interfaces.ICountryAlertDialog;
import com.wellelia.main.code.interfaces.ISettingsCountriesPicker;
import com.wellelia.main.code.interfaces.ISettingsCountriesRecyclerAdapter;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.SettingsCountriesFilterElement;
import com.wellelia.main.code.views.StrongRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

public class CountriesFilterFragment extends BaseFragment implements ISettingsCountriesRecyclerAdapter, ICountryAlertDialog {

    public static final String MAIN_FRAGMENT_TAG = "CountriesFilterFragment";

    private View rootView;
    private ISettingsCountriesPicker picker;
    /**
     * Country values currently in effect; the selection loop below reads an empty array as all
     * countries.
     */
    private String[] countries;
    private SettingsCountriesFilterRecyclerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        setHasOptionsMenu(true);

        // Both setters must have run before the view is made. These fields are not saved in any
        // bundle, so after the fragment is recreated they are null; the screen then pops itself
        // and returns the bare layout without a list.
        if ((picker == null) || (countries == null)) {
            goBackFragment();
            return rootView;
        }

        setupRecyclerView(inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.countries_settings);
    }

    private void setupRecyclerView(LayoutInflater  inflater) {
        StrongRecyclerView recycler = rootView.findViewById(R.id.recyclerView);
        recycler.setHasFixedSize(true);
        recycler.setVerticalScrollBarEnabled(false);
        // With no item animator here and no predictive animations below, rows change in place
        // without animating.
        recycler.setItemAnimator(null);
        recycler.setLayoutAnimation(null);
        recycler.setClipToPadding(false);

        final SmartItemDecoration smartDecorator = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));

        // Positions the decoration leaves out; they follow the row layout, so they need updating
        // if rows are added or moved.
        int[] skipIndex = {0, 2, 11};
        smartDecorator.setSkipItems(skipIndex);

        recycler.addItemDecoration(smartDecorator);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        };

        recycler.setLayoutManager(manager);

        // The row list is built once per fragment instance; when the view is recreated, the
        // existing adapter is reattached with its selection state.
        if (adapter == null) {
            ArrayList<SettingsCountriesFilterElement> data = new ArrayList<>();
            // groupHead values: 9 for this manual row, 1 to 8 for the group rows, and -1 for the
            // header row below.
            data.add(new SettingsCountriesFilterElement(getString(R.string.choose_countries), getString(R.string.select_countries_manually), 9, 0));

            data.add(new SettingsCountriesFilterElement(getString(R.string.groups), -1));

            data.add(new SettingsCountriesFilterElement(getString(R.string.all_countries), getString(R.string.select_all_countries), 1, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_asia), getString(R.string.select_all_asia), 2, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_europe), getString(R.string.select_all_europe), 3, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_africa), getString(R.string.select_all_africa), 4, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_oceania), getString(R.string.select_all_oceania), 5, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_north_america), getString(R.string.select_all_na), 6, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_south_america), getString(R.string.select_all_sa), 7, 0));
            data.add(new SettingsCountriesFilterElement(getString(R.string.all_middle_east), getString(R.string.select_all_me), 8, 0));


            // Tracks whether any group row matched; if none did, the manual row is marked instead.
            boolean selectedFlag = false;

            for (SettingsCountriesFilterElement country : data) {
                // An empty array matches the all-countries row. A region row matches only when the
                // array equals that region's array element by element in the same order, so the
                // same countries in another order fall through to the manual row.
                if ((country.groupHead == 1) && (countries.length == 0)) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 2) && (Arrays.equals(CalendarFilterCountries.getAsiaLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 3) && (Arrays.equals(CalendarFilterCountries.getEuropeLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 4) && (Arrays.equals(CalendarFilterCountries.getAfricaLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 5) && (Arrays.equals(CalendarFilterCountries.getOceaniaLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 6) && (Arrays.equals(CalendarFilterCountries.getNaLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 7) && (Arrays.equals(CalendarFilterCountries.getSaLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
                else if ((country.groupHead == 8) && (Arrays.equals(CalendarFilterCountries.getMeLanguages(), countries))) {
                    selectedFlag = true;
                    country.selected = true;
                }
            }

            // Example: countries = {} marks row 2 (all countries), and an array equal to the
            // Europe array marks the Europe row. Any other array leaves selectedFlag false, so row
            // 0 is marked.
            if (!selectedFlag) {
                data.get(0).selected = true;
            }

            adapter = new SettingsCountriesFilterRecyclerAdapter(inflater, data, this, this);
        }

        recycler.setAdapter(adapter);
    }

    /**
     * Must be called before the view is created; only the reference is stored.
     */
    public void setDate(String[] countries) {
        this.countries = countries;
    }

    public void setDateInterface(ISettingsCountriesPicker picker) {
        this.picker = picker;
    }

    @Override
    public void onSelected(String[] countries) {

        // Drops the result if the hosting activity is gone.
        if (!activityStillExist()) {
            return;
        }

        // The stored array is updated only when a picker exists, so the next dialog opens with the
        // value last passed on.
        if (picker != null) {
            this.countries = countries;
            picker.onSetCountriesValue(countries);
        }
    }

    @Override
    public void onCallCountryPicker() {
        if (activityStillExist()) {
            // The dialog receives the current array and this fragment as its ICountryAlertDialog
            // callback.
            showDialog(AlertsManager.createCountryPickerDialog(getContext(), getString(R.string.countries_settings), countries, this));
        }
    }


}
