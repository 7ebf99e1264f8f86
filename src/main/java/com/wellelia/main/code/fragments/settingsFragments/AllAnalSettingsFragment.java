/*
 * Builds the analytics filter settings screen in code and keeps it in step with the ALL_ANAL_*
 * values stored through BasePreferencesManager. onCreate loads the XML screen, reads the stored
 * date interval and the currency map, then adds two categories and their rows. The currency and
 * date rows open pickers in R.id.contentBox with this fragment as the callback. The picker
 * callbacks and the reset row write storage, call newDataVersion(0) and rewrite the summaries,
 * relying on fields set in onCreate.
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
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

public class AllAnalSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, ISettingsDateFilterPicker, ISettingsMultiChoicePicker {
    public static final String MAIN_FRAGMENT_TAG = "AllAnalSettingsFragment";
    /**
     * Filled by addCategories; addFilterPreferences adds rows into them, so it must run later.
     */
    private BaseSettingsPreferenceCategory filtersCategory, othersCategory;
    private LinkedHashMap<String, String> currencyItems;
    private BaseSettingsPreference currencyPreference, dateFilterPreference;
    /**
     * In-memory copy of the stored interval, reloaded in onCreate, when the date picker opens and
     * after a reset. The date callbacks compare against it, change it and persist it under all
     * three date keys.
     */
    private DateIntervalElement dateInterval;

    public AllAnalSettingsFragment() {
    }

    /**
     * Adds the filters header, a divider, the others header and a bottom divider in that order,
     * which fixes the list positions used by the skip indices in onCreateView.
     */
    private void addCategories() {
        PreferenceGroup screen = getPreferenceScreen();

        //filters
        filtersCategory = new BaseSettingsPreferenceCategory(getActivity());
        filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(filtersCategory);

        //divider
        BaseSettingsPreferenceDivider divider = new BaseSettingsPreferenceDivider(getActivity());
        screen.addPreference(divider);

        //others
        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);

        //divider
        BaseSettingsPreferenceBottomDivider bottomDivider = new BaseSettingsPreferenceBottomDivider(getActivity());
        screen.addPreference(bottomDivider);
    }

    /**
     * The currency summary is built from the stored comma-separated selection looked up in
     * currencyItems. The date row starts with the all_time text and only gets the stored
     * interval's title when refreshDateSummary runs in onResume.
     */
    private void addFilterPreferences() {
        //currency
        currencyPreference = new BaseSettingsPreference(getActivity());
        currencyPreference.setTitle(R.string.currency);
        currencyPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("ALL_ANAL_PAIR_LIKE", ","), currencyItems));
        currencyPreference.setOnPreferenceClickListener(preference -> openCurrencyPicker(preference));
        filtersCategory.addPreference(currencyPreference);

        //date filter
        dateFilterPreference = new BaseSettingsPreference(getActivity());
        dateFilterPreference.setTitle(R.string.date_filter);
        dateFilterPreference.setSummary(R.string.all_time);
        dateFilterPreference.setOnPreferenceClickListener(preference -> openDateFilterPicker(preference));
        filtersCategory.addPreference(dateFilterPreference);


        //reset
        Preference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> resetToDefaults(preference));
        othersCategory.addPreference(resetPreference);

    }

    /**
     * Opens the multi-choice picker with all of currencyItems and the stored selection; the choice
     * comes back through onSetMultiChoiceValues. Returns false in every case, including when the
     * activity is gone.
     */
    private boolean openCurrencyPicker(Preference preference) {

        if(!activityStillExist()) return false;
        String[] values = BasePreferencesManager.getSplittedValues("ALL_ANAL_PAIR_LIKE", ",");
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Slide animations are set only when the back stack already has entries; on an empty stack
        // the default transition is used.
        boolean doIt = fragmentManager.getBackStackEntryCount() > 0;

        if (doIt) {
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        }

        MultiChoiceListFragment fragment = new MultiChoiceListFragment();
        fragment.setToolbarTitle(R.string.currency_filter);
        fragment.setListTitle(R.string.currency_filter);
        fragment.setDateInterface(this);
        fragment.setDate(currencyItems, values);

        transaction.replace(R.id.contentBox, fragment, "MultiChoiceListFragment");
        transaction.addToBackStack("setting");
        transaction.commit();
        return false;
    }

    /**
     * Reloads the interval from storage first, so the picker and the later equality checks in the
     * date callbacks start from the persisted values.
     */
    private boolean openDateFilterPicker(Preference preference) {

        if (!activityStillExist()) return false;

        dateInterval = DateFilterManager.getDateInterval("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        boolean doIt = fragmentManager.getBackStackEntryCount() > 0;

        if (doIt) {
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        }

        DateFilterIntervalFragment fragment = new DateFilterIntervalFragment();
        fragment.setDateInterface(this);
        fragment.setDate(dateInterval);

        transaction.replace(R.id.contentBox, fragment, "DateFilterIntervalFragment");
        transaction.addToBackStack("setting");
        transaction.commit();
        return false;
    }

    /**
     * Writes the defaults, reloads dateInterval, rewrites both summaries, calls newDataVersion(0)
     * and shows a toast. It does nothing when the activity is gone or the date row was never
     * created.
     */
    private boolean resetToDefaults(Preference p) {

        if (!activityStillExist() || dateFilterPreference == null || dateFilterPreference == null)
            return false;

        resetSettings();
        // Without this reload, dateInterval would keep the values from before the reset. For
        // example, if index 3 was stored and the reset wrote 0, picking 3 again would match the
        // stale index and be skipped instead of written.
        dateInterval = DateFilterManager.getDateInterval("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);

        dateFilterPreference.setSummary(R.string.all_time);
        currencyPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("ALL_ANAL_PAIR_LIKE", ","), currencyItems));
        // Every change made from this fragment passes 0 here.
        DataVersionControl.getInstance().newDataVersion(0);

        Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        return false;
    }

    private void refreshDateSummary() {
        if (dateInterval != null)
            setDateSummary(dateInterval.getIndex());
    }

    /**
     * The summary is the title for the index alone, so the from and to values never appear in the
     * row text.
     */
    private void setDateSummary(int index) {
        if (dateFilterPreference != null)
            dateFilterPreference.setSummary(DateFilterManager.getTitleByIndex(index));
    }

    /**
     * Only list preferences get their summary replaced by the selected entry's text. A null
     * argument, given when the changed key has no row here, is ignored, as are other preference
     * types.
     */
    private void updateListSummary(Preference p) {
        if (p == null) return;
        if (p instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList listPreference = (BaseSettingsPreferenceList) p;
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Static and storage-only, so defaults can be written without an instance. Callers must
     * refresh any shown summaries themselves, as resetToDefaults does.
     */
    public static void resetSettings() {
        BasePreferencesManager.setInt("ALL_ANAL_DATE_INTERVAL", 0);
        BasePreferencesManager.setString("ALL_ANAL_DATE_FROM", "--");
        BasePreferencesManager.setString("ALL_ANAL_DATE_TO", "--");
        BasePreferencesManager.setString("ALL_ANAL_PAIR_LIKE", "");
    }


    /**
     * Order matters: the XML must load before addCategories adds to the screen, and currencyItems
     * must be set before addFilterPreferences builds the currency summary.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.main_preferences);

        dateInterval = DateFilterManager.getDateInterval("ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO", false);

        currencyItems = AnalyticsFilterCurrencies.getItems();

        addCategories();

        addFilterPreferences();
    }

    /**
     * Left empty because the screen is built in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView lv = v.findViewById(R.id.recycler_view);

        if (lv != null) {
            lv.setVerticalScrollBarEnabled(false);
            lv.setItemAnimator(null);
            lv.setLayoutAnimation(null);
            lv.setClipToPadding(false);
            lv.setPadding(0, 0, 0, 0);
            // Removes decorations from the front until none remain, so only the
            // SmartItemDecoration added next is attached.
            while (lv.getItemDecorationCount() > 0) {
                lv.removeItemDecorationAt(0);
            }
            SmartItemDecoration attachStatusBarDecoration = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // These are adapter positions. With only the rows added here they are 0 filters
            // header, 1 currency, 2 date filter, 3 divider, 4 others header, 5 reset and 6 bottom
            // divider, so the skipped ones are the headers and dividers. Adding or moving a row
            // shifts them.
            attachStatusBarDecoration.setSkipItems(new int[]{0, 3, 4, 6});
            lv.addItemDecoration(attachStatusBarDecoration);
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.all_analytics_settings);
        // Replaces the all_time placeholder with the stored interval's title, including after
        // returning from the date picker.
        refreshDateSummary();
    }

    /**
     * Acts only when the index changes. If index 2 is stored, picking 2 writes nothing and bumps
     * no version. Picking 5 updates dateInterval, persists it, calls newDataVersion(0) and
     * retitles the row. It needs dateInterval, which onCreate sets.
     */
    @Override
    public void onSetDatePickerIndex(int index) {

        if (dateInterval.getIndex() != index) {
            dateInterval.setIndex(index);
            DateFilterManager.setDateInterval(dateInterval, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(0);
            setDateSummary(index);
        }
    }

    /**
     * Applies the same change check to the start date. The comparison uses equals, so the
     * in-memory from value must be non-null; the row still shows only the index title.
     */
    @Override
    public void onSetFromDatePicker(String from) {

        if (!dateInterval.getFrom().equals(from)) {
            dateInterval.setFrom(from);
            DateFilterManager.setDateInterval(dateInterval, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(0);
            refreshDateSummary();
        }
    }

    /**
     * Stores key as the whole selection and ignores value. The summary is rebuilt from what was
     * stored, and the version is bumped even when the selection is unchanged.
     */
    @Override
    public void onSetMultiChoiceValues(String key, String value) {

        if (currencyPreference == null) return;

        BasePreferencesManager.setString("ALL_ANAL_PAIR_LIKE", key);
        currencyPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("ALL_ANAL_PAIR_LIKE", ","), currencyItems));

        DataVersionControl.getInstance().newDataVersion(0);
    }

    /**
     * Mirrors onSetFromDatePicker for the end date.
     */
    @Override
    public void onSetToDatePicker(String to) {
        if (!dateInterval.getTo().equals(to)) {
            dateInterval.setTo(to);
            DateFilterManager.setDateInterval(dateInterval, "ALL_ANAL_DATE_INTERVAL", "ALL_ANAL_DATE_FROM", "ALL_ANAL_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(0);
            refreshDateSummary();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updateListSummary(findPreference(key));
    }

}
