/*
 * Builds the technical-analysis settings screen: a currency filter row, a date filter row and a
 * reset row, all stored through BasePreferencesManager under TECH_ANAL_* keys. onCreate inflates
 * the base screen, adds two categories and then fills them with rows. Clicking a filter row swaps
 * the content box for a MultiChoiceListFragment or a DateFilterIntervalFragment. That picker
 * reports back through the picker interfaces this class implements. Each callback that changes a
 * value saves it, calls newDataVersion(1) and rewrites the matching row summary.
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class TechAnalSettingsFragment extends BasePreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener, ISettingsDateFilterPicker,
        ISettingsMultiChoicePicker {

    public static final String MAIN_FRAGMENT_TAG = "TechAnalSettingsFragment";

    /**
     * In-memory copy of the saved date filter. The date callbacks compare against it before
     * writing, so it must be loaded, as onCreate does, before any callback arrives.
     */
    private DateIntervalElement dateInterval;

    private BaseSettingsPreferenceCategory filterCategory, otherCategory;

    /**
     * Kept as fields so that the picker callbacks and the reset action can rewrite their summaries
     * after the rows are built.
     */
    private BaseSettingsPreference dateFilterPreference, currencyPreference;

    /**
     * Maps each currency key to its label for the picker and the summaries. As a LinkedHashMap it
     * keeps the order in which the items were put.
     */
    private LinkedHashMap<String, String> currencyItems;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fills the screen that addCategories reads through getPreferenceScreen(), so this call
        // must come first. addCategories must then run before createPreferences, which adds rows
        // to the category fields it creates.
        addPreferencesFromResource(R.xml.main_preferences);

        dateInterval = DateFilterManager.getDateInterval("TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM",
                "TECH_ANAL_DATE_TO", false);

        currencyItems = AnalyticsFilterCurrencies.getItems();

        addCategories();
        createPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView list = view.findViewById(R.id.recycler_view);
        if (list != null){
            list.setVerticalScrollBarEnabled(false);
            list.setItemAnimator(null);
            list.setLayoutAnimation(null);
            list.setClipToPadding(false);
            list.setPadding(0, 0, 0, 0);

            // Clears any decorations already on the list so that only the separator added below
            // remains.
            while (list.getItemDecorationCount() > 0)
                list.removeItemDecorationAt(0);

            SmartItemDecoration separator = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // Rows flatten in the order they are added: 0 filter header, 1 currency, 2 date
            // filter, 3 divider, 4 other header, 5 reset, 6 bottom divider. The skipped indices
            // are therefore the headers and dividers. Adding or reordering rows shifts them.
            separator.setSkipItems(new int[]{0, 3, 4, 6});
            list.addItemDecoration(separator);
        }

        return view;
    }

    /**
     * The date row starts with the All time summary, and onResume replaces it with the title for
     * the saved index.
     */
    private void createPreferences(){

        // Filter

        currencyPreference = new BaseSettingsPreference(getActivity());
        currencyPreference.setTitle(R.string.currency);
        currencyPreference.setSummary(Helper.buildSubtitle(
                BasePreferencesManager.getSplittedValues("TECH_ANAL_PAIR_LIKE", ","),
                currencyItems));

        currencyPreference.setOnPreferenceClickListener(event -> openCurrencyPicker(event));
        filterCategory.addPreference(currencyPreference);

        dateFilterPreference = new BaseSettingsPreference(getActivity());
        dateFilterPreference.setTitle(R.string.date_filter);
        dateFilterPreference.setSummary(R.string.all_time);
        dateFilterPreference.setOnPreferenceClickListener(event -> openDateFilterPicker(event));
        filterCategory.addPreference(dateFilterPreference);


        // Other

        Preference resetSettings = new BaseSettingsPreference(getActivity());
        resetSettings.setTitle(R.string.reset_settings);
        resetSettings.setSummary(R.string.reset_settings_to_default);
        resetSettings.setOnPreferenceClickListener(event -> resetFilters(event));
        otherCategory.addPreference(resetSettings);

    }

    private void addCategories(){

        // The order of these four additions fixes the row positions passed to setSkipItems.
        PreferenceGroup screen = getPreferenceScreen();

        // General filters

        filterCategory = new BaseSettingsPreferenceCategory(getActivity());
        filterCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(filterCategory);

        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        // Other

        otherCategory = new BaseSettingsPreferenceCategory(getActivity());
        otherCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(otherCategory);

        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));

    }

    /**
     * Passes the picker every currency item plus the saved comma-separated selection. The result
     * comes back through onSetMultiChoiceValues.
     */
    private boolean openCurrencyPicker(Preference event){

        if (activityStillExist()) {

            String[] filters = BasePreferencesManager.getSplittedValues("TECH_ANAL_PAIR_LIKE", ",");

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Slide animations are set only when the back stack already holds an entry, so a
            // transaction on an empty stack runs without them.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            MultiChoiceListFragment picker = new MultiChoiceListFragment();
            picker.setToolbarTitle(R.string.currency_filter);
            picker.setListTitle(R.string.currency_filter);
            picker.setDateInterface(this);
            picker.setDate(currencyItems, filters);
            transaction.replace(R.id.contentBox, picker, "MultiChoiceListFragment");
            transaction.addToBackStack("setting");
            transaction.commit();

        }

        return false;
    }

    private boolean openDateFilterPicker(Preference event){
        if (activityStillExist()) {

            // Reloads from storage so the picker starts from the saved interval.
            dateInterval = DateFilterManager.getDateInterval("TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM",
                    "TECH_ANAL_DATE_TO", false);

            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            DateFilterIntervalFragment datePicker = new DateFilterIntervalFragment();
            datePicker.setDateInterface(this);
            datePicker.setDate(dateInterval);
            transaction.replace(R.id.contentBox, datePicker, "DateFilterIntervalFragment");
            transaction.addToBackStack("setting");
            transaction.commit();

        }

        return false;
    }

    /**
     * resetSettings only writes storage. This method reloads dateInterval so that later
     * comparisons use the defaults, rewrites both summaries and signals the change.
     */
    private boolean resetFilters(Preference event){

        if (activityStillExist()) {

            if (dateFilterPreference != null && dateFilterPreference != null) {

                resetSettings();
                dateInterval = DateFilterManager.getDateInterval("TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM", "TECH_ANAL_DATE_TO", false);

                dateFilterPreference.setSummary(R.string.all_time);
                currencyPreference.setSummary(Helper.buildSubtitle(
                        BasePreferencesManager.getSplittedValues("TECH_ANAL_PAIR_LIKE", ","),
                        currencyItems));

                DataVersionControl.getInstance().newDataVersion(1);

                Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
            }

        }

        return false;
    }

    /**
     * Does nothing until dateInterval is loaded. Otherwise the row shows the title that
     * DateFilterManager gives for the current index.
     */
    private void updateDateSummary(){
        if (dateInterval != null)
            setDateSummary(dateInterval.getIndex());
    }

    private void setDateSummary(int index){

        if (dateFilterPreference != null)
            dateFilterPreference.setSummary(DateFilterManager.getTitleByIndex(index));

    }

    /**
     * Only BaseSettingsPreferenceList rows take the selected entry as their summary. A key with no
     * matching preference on this screen gives null and is ignored.
     */
    private void updateListSummary(Preference preference) {
        if (preference == null)
            return;

        // Update summary for list type preference
        if (preference instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList pref = (BaseSettingsPreferenceList) preference;
            pref.setSummary(pref.getEntry());
        }
    }

    /**
     * Set settings back to default. Refresh summaries is needed.
     */
    public static void resetSettings(){
        // Writes interval index 0, the default from and to strings, and the default currency
        // value, but touches no view. Callers showing this screen must refresh the rows
        // themselves.
        BasePreferencesManager.setInt("TECH_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.setString("TECH_ANAL_DATE_FROM", "--");
        BasePreferencesManager.setString("TECH_ANAL_DATE_TO", "--");

        BasePreferencesManager.setString("TECH_ANAL_PAIR_LIKE", "");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so change events reach this fragment only while
        // it is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        setTitle(R.string.technical_analysis_settings);

        // Runs on every resume, including the return from the date picker, so the row shows the
        // saved interval.
        updateDateSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateListSummary(findPreference(key));
    }

    @Override
    public void onSetDatePickerIndex(int value) {
        // An unchanged index returns early, with no write and no version change. For example, if
        // the saved index is 2 and the picker sends 2, nothing runs. If it sends 3, the interval
        // is saved under the three date keys, version 1 is signalled and the row shows the title
        // for index 3.
        if (dateInterval.getIndex() != value) {
            dateInterval.setIndex(value);
            DateFilterManager.setDateInterval(dateInterval, "TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM",
                    "TECH_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(1);

            setDateSummary(value);
        }
    }

    @Override
    public void onSetFromDatePicker(String dateFrom) {
        // Selecting the same start string again does nothing. The summary is rebuilt from the
        // index, because the row shows the interval title rather than the dates.
        if (!dateInterval.getFrom().equals(dateFrom)) {
            dateInterval.setFrom(dateFrom);
            DateFilterManager.setDateInterval(dateInterval, "TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM",
                    "TECH_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(1);

            updateDateSummary();
        }
    }

    @Override
    public void onSetToDatePicker(String dateTo) {
        if (!dateInterval.getTo().equals(dateTo)) {
            dateInterval.setTo(dateTo);
            DateFilterManager.setDateInterval(dateInterval, "TECH_ANAL_DATE_INTERVAL", "TECH_ANAL_DATE_FROM",
                    "TECH_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(1);

            updateDateSummary();
        }
    }

    @Override
    public void onSetMultiChoiceValues(String list, String currentPage) {
        // Stores the list as received and then reads it back split on commas, so the summary
        // matches only when the picker sends a comma-separated string. Nothing happens before the
        // currency row exists.
        if (currencyPreference != null) {
            BasePreferencesManager.setString("TECH_ANAL_PAIR_LIKE", list);
            currencyPreference.setSummary(Helper.buildSubtitle(
                    BasePreferencesManager.getSplittedValues("TECH_ANAL_PAIR_LIKE", ","), currencyItems));
            DataVersionControl.getInstance().newDataVersion(1);
        }
    }
}
