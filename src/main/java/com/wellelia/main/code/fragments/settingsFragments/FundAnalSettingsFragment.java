/*
 * Builds a settings screen with filter rows for currency and date interval plus a reset row, and
 * keeps their summaries in sync with stored preferences. onCreate loads the stored date interval
 * and currency map, then builds categories and rows in a fixed order. Each filter row opens a
 * picker fragment in contentBox; the picker reports back through the ISettingsDateFilterPicker and
 * ISettingsMultiChoicePicker callbacks. Those callbacks write the FUND_ANAL_* keys, call
 * DataVersionControl.newDataVersion(2) and refresh the summary. The dateInterval field is the
 * in-memory copy that every callback compares against and writes through.
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.R;
import com.wellelia.main.code.base.BasePreferenceFragmentCompat;
import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.main.code.data.AnalyticsFilterCurrencies;
import com.wellelia.main.code.fragments.settingsFragments.utils.DateFilterIntervalFragment;
import com.wellelia.main.code.fragments.settingsFragments.utils.MultiChoiceListFragment;
import com.wellelia.main.code.interfaces.ISettingsDateFilterPicker;
import com.wellelia.main.code.interfaces.ISettingsMultiChoicePicker;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.DateIntervalElement;
import com.wellelia.main.code.utils.DataVersionControl;

import java.util.LinkedHashMap;

public class FundAnalSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        ISettingsDateFilterPicker, ISettingsMultiChoicePicker {

    public static final String MAIN_FRAGMENT_TAG = "FundAnalSettingsFragment";

    /**
     * In-memory copy of the stored interval; it is read from preferences in onCreate,
     * openDateFilter and resetFilters, and every date callback compares against it before writing.
     */
    private DateIntervalElement dateInterval;
    private BaseSettingsPreferenceCategory filtersCategory;
    private BaseSettingsPreferenceCategory othersCategory;
    private BaseSettingsPreference dateFilterPreference;
    private BaseSettingsPreference currencyPreference;
    /**
     * Map handed to Helper.buildSubtitle to turn stored currency values into the summary text, and
     * to the picker as its list of choices.
     */
    private LinkedHashMap<String, String> currencyItems;

    /**
     * Required by PreferenceFragmentCompat but left empty, because the screen is built in onCreate
     * instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate so the preference manager exists; it also gives
        // getPreferenceScreen a screen, which createCategories needs.
        addPreferencesFromResource(R.xml.main_preferences);

        dateInterval = DateFilterManager.getDateInterval("FUND_ANAL_DATE_INTERVAL",
                "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO", false);

        currencyItems = AnalyticsFilterCurrencies.getItems();

        // Categories must be created first, because addSettingsPreferences adds rows into
        // filtersCategory and othersCategory.
        createCategories();
        addSettingsPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutAnimation(null);
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(0, 0, 0, 0);
            // Removes every decoration the base class attached, so SmartItemDecoration is the only
            // one drawing.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
            SmartItemDecoration smartItemDecoration = new SmartItemDecoration(
                    ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // The skipped positions are fixed indices into the list of rows, so adding or
            // reordering rows in createCategories or addSettingsPreferences changes which rows
            // they land on.
            smartItemDecoration.setSkipItems(new int[]{0, 3, 4, 6});
            recyclerView.addItemDecoration(smartItemDecoration);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so change callbacks arrive only while the
        // screen is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.fundamental_analysis_settings);
        // Replaces the "all time" placeholder set when the row was built with the title for the
        // stored interval index, and refreshes it after returning from the picker.
        refreshDateFilterSummary();
    }

    /**
     * Adds four children in order: filters category, divider, others category, bottom divider.
     */
    private void createCategories() {
        PreferenceGroup screen = getPreferenceScreen();
        filtersCategory = new BaseSettingsPreferenceCategory(getActivity());
        filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(filtersCategory);

        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);

        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }

    private void addSettingsPreferences() {

        currencyPreference = new BaseSettingsPreference(getActivity());
        currencyPreference.setTitle(R.string.currency);
        currencyPreference.setSummary(
                Helper.buildSubtitle(
                        BasePreferencesManager.getSplittedValues("FUND_ANAL_PAIR_LIKE", ","),
                        currencyItems));
        currencyPreference.setOnPreferenceClickListener(preference -> openCurrencyFilter(preference));
        filtersCategory.addPreference(currencyPreference);

        dateFilterPreference = new BaseSettingsPreference(getActivity());
        dateFilterPreference.setTitle(R.string.date_filter);
        // Placeholder only; onResume overwrites it through refreshDateFilterSummary.
        dateFilterPreference.setSummary(R.string.all_time);
        dateFilterPreference.setOnPreferenceClickListener(preference -> openDateFilter(preference));
        filtersCategory.addPreference(dateFilterPreference);

        Preference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> resetFilters(preference));
        othersCategory.addPreference(resetPreference);

    }

    /**
     * Returns false, which under Preference.OnPreferenceClickListener marks the click as not
     * consumed.
     */
    private boolean openCurrencyFilter(Preference preference) {
        if (activityStillExist()) {
            // Current selection is passed to the picker so it opens with those items already
            // checked.
            String[] currencyArray = BasePreferencesManager.getSplittedValues("FUND_ANAL_PAIR_LIKE", ",");

            FragmentTransaction trn = getActivity().getSupportFragmentManager().beginTransaction();
            // The slide animations are applied only when something is already on the back stack.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                trn.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }

            MultiChoiceListFragment dateFragment = new MultiChoiceListFragment();
            dateFragment.setToolbarTitle(R.string.currency_filter);
            dateFragment.setListTitle(R.string.currency_filter);

            dateFragment.setDateInterface(this);
            dateFragment.setDate(currencyItems, currencyArray);

            trn.replace(R.id.contentBox, dateFragment, "MultiChoiceListFragment");
            // Added to the back stack so that pressing back returns to this settings screen.
            trn.addToBackStack("setting");
            trn.commit();
        }

        return false;
    }

    @Override
    public void onSetMultiChoiceValues(String value, String description) {
        if (currencyPreference != null) {
            BasePreferencesManager.setString("FUND_ANAL_PAIR_LIKE", value);
            currencyPreference.setSummary(
                    Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("FUND_ANAL_PAIR_LIKE", ","),
                            currencyItems));

            DataVersionControl.getInstance().newDataVersion(2);
        }
    }

    private boolean openDateFilter(Preference preference) {
        if (activityStillExist()) {
            // Re-read from preferences so the picker opens with the stored interval rather than a
            // possibly stale copy.
            dateInterval = DateFilterManager.getDateInterval("FUND_ANAL_DATE_INTERVAL",
                    "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO", false);

            FragmentTransaction trn = getActivity().getSupportFragmentManager().beginTransaction();
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                trn.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }

            DateFilterIntervalFragment dateFragment = new DateFilterIntervalFragment();
            dateFragment.setDateInterface(this);
            dateFragment.setDate(dateInterval);

            trn.replace(R.id.contentBox, dateFragment, "DateFilterIntervalFragment");
            trn.addToBackStack("setting");
            trn.commit();
        }

        return false;
    }

    private boolean resetFilters(Preference preference) {
        if (activityStillExist()) {
            if (dateFilterPreference != null) {
                if (dateFilterPreference != null) {
                    // Writes the defaults first; the lines after it read them back so the fields
                    // and summaries match storage.
                    resetSettings();
                    // Reloads so later comparisons use the reset values. Example: with index 3
                    // stored, a reset writes 0; without the reload dateInterval would still hold
                    // 3, so picking 3 again would fail the check in onSetDatePickerIndex and never
                    // be saved.
                    dateInterval = DateFilterManager.getDateInterval("FUND_ANAL_DATE_INTERVAL", "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO", false);
                    dateFilterPreference.setSummary(R.string.all_time);
                    currencyPreference.setSummary(
                            Helper.buildSubtitle(
                                    BasePreferencesManager.getSplittedValues("FUND_ANAL_PAIR_LIKE", ","),
                                    currencyItems));

                    DataVersionControl.getInstance().newDataVersion(2);

                    Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
                }
            }
        }

        return false;
    }

    /**
     * Static so it can be called without an instance; it writes the defaults: interval index 0,
     * "--" for both dates, and an empty currency list.
     */
    public static void resetSettings() {
        BasePreferencesManager.setInt("FUND_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.setString("FUND_ANAL_DATE_FROM", "--");
        BasePreferencesManager.setString("FUND_ANAL_DATE_TO", "--");
        BasePreferencesManager.setString("FUND_ANAL_PAIR_LIKE", "");
    }

    /**
     * Does nothing until onCreate has loaded dateInterval.
     */
    private void refreshDateFilterSummary() {
        if (dateInterval != null) {
            setDateFilterSummary(dateInterval.getIndex());
        }
    }

    private void setDateFilterSummary(int index) {
        if (dateFilterPreference != null) {
            dateFilterPreference.setSummary(DateFilterManager.getTitleByIndex(index));
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that have no matching row, and
        // updatePreferenceSummary ignores null.
        updatePreferenceSummary(findPreference(key));
    }

    /**
     * Only rows of type BaseSettingsPreferenceList have their summary reset to the selected entry;
     * every other row keeps its summary.
     */
    private void updatePreferenceSummary(Preference p) {
        if (p == null) {
            return;
        } else if (p instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList listPref = (BaseSettingsPreferenceList) p;
            p.setSummary(listPref.getEntry());
        }
    }


    @Override
    public void onSetDatePickerIndex(int intervalIndex) {
        // Skips saving, the version bump and the summary update when the index is unchanged.
        // dateInterval must already be loaded, which onCreate guarantees.
        if (dateInterval.getIndex() != intervalIndex) {
            dateInterval.setIndex(intervalIndex);
            // Writes the whole interval back, including the index and both dates under their three
            // keys.
            DateFilterManager.setDateInterval(dateInterval, "FUND_ANAL_DATE_INTERVAL",
                    "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(2);
            setDateFilterSummary(intervalIndex);
        }
    }

    @Override
    public void onSetFromDatePicker(String date) {
        // Compares strings with equals, so resending the same date does not write to storage or
        // bump the version.
        if (!dateInterval.getFrom().equals(date)) {
            dateInterval.setFrom(date);
            DateFilterManager.setDateInterval(dateInterval, "FUND_ANAL_DATE_INTERVAL",
                    "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(2);
            refreshDateFilterSummary();
        }
    }

    @Override
    public void onSetToDatePicker(String date) {
        // Same guard as onSetFromDatePicker, applied to the end date; the summary is rebuilt from
        // the stored index.
        if (!dateInterval.getTo().equals(date)) {
            dateInterval.setTo(date);
            DateFilterManager.setDateInterval(dateInterval, "FUND_ANAL_DATE_INTERVAL",
                    "FUND_ANAL_DATE_FROM", "FUND_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(2);
            refreshDateFilterSummary();
        }
    }
}
