/*
 * Builds the dividends settings screen in code with a date filter entry and a reset entry, each
 * category followed by a divider. The fragment keeps one DateIntervalElement loaded from the
 * DIVIDENDS_DATE_INTERVAL, DIVIDENDS_DATE_FROM and DIVIDENDS_DATE_TO keys. Tapping the filter
 * reloads that interval and hands it to a DateFilterIntervalFragment, which reports an index, a
 * from date or a to date back through the ISettingsDateFilterPicker callbacks. Each callback that
 * sees a changed value writes the interval back to storage, calls DataVersionControl with 10 and
 * refreshes the summary. Reset writes default values and reloads the interval.
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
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
import com.wellelia.main.code.fragments.settingsFragments.utils.DateFilterIntervalFragment;
import com.wellelia.main.code.interfaces.ISettingsDateFilterPicker;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.objects.DateIntervalElement;
import com.wellelia.main.code.utils.DataVersionControl;

public class DividendsSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, ISettingsDateFilterPicker {
    public static final String MAIN_FRAGMENT_TAG = "DividendsSettingsFragment";
    private BaseSettingsPreferenceCategory filterCategory, othersCategory;
    private BaseSettingsPreference dateFilterPreference;
    /**
     * Shared by the picker callbacks, the summary helpers and the open and reset paths. It is
     * replaced by a fresh read from storage when the picker opens and after a reset.
     */
    private DateIntervalElement dateInterval;

    //----Overrided methods-----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_preferences);
        // Read before addSettingItems so the picker callbacks and onResume have an interval to
        // work with.
        dateInterval = DateFilterManager.getDateInterval("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);
        // Categories must exist before addSettingItems adds entries into them.
        createCategories();
        addSettingItems();
    }

    /**
     * Left empty because the hierarchy is built in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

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
            // Removing index 0 until none remain clears every decoration; with two decorations the
            // loop runs twice.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so change callbacks arrive only while this
        // fragment is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.dividendSettings);
        // Replaces the all_time placeholder set in addSettingItems with the title for the stored
        // index, and refreshes the summary after returning from the picker.
        updateDateSummary();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        updateListSummary(preference);
    }

    @Override
    public void onSetDatePickerIndex(int index) {
        // Only a different index is written, so picking the current one triggers no save and no
        // data version call; for example, with 2 stored, picking 2 does nothing.
        if (dateInterval.getIndex() != index) {
            dateInterval.setIndex(index);
            DateFilterManager.setDateInterval(dateInterval, "DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");

            DataVersionControl.getInstance().newDataVersion(10);
            // Uses the new index directly rather than rereading the interval.
            setDateSummaryByIndex(index);
        }
    }

    @Override
    public void onSetFromDatePicker(String date) {
        // Writes only when the date differs from the current from value. The summary is then built
        // from the interval's index, since the title depends on the index alone.
        if (!dateInterval.getFrom().equals(date)) {
            dateInterval.setFrom(date);
            DateFilterManager.setDateInterval(dateInterval, "DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(10);

            updateDateSummary();
        }
    }

    @Override
    public void onSetToDatePicker(String date) {
        // Follows the same pattern as the from date: compare, store the whole interval under all
        // three keys, call DataVersionControl, then refresh the summary.
        if (!dateInterval.getTo().equals(date)) {
            dateInterval.setTo(date);
            DateFilterManager.setDateInterval(dateInterval, "DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
            DataVersionControl.getInstance().newDataVersion(10);
            updateDateSummary();
        }
    }

    //----Own methods-----

    private void addSettingItems() {
        //-----------------------------------------------------------------------------------
        // Date Filter
        //-----------------------------------------------------------------------------------

        dateFilterPreference = new BaseSettingsPreference(getActivity());
        dateFilterPreference.setTitle(R.string.date_filter);
        // Placeholder until onResume sets the title for the stored index.
        dateFilterPreference.setSummary(R.string.all_time);
        dateFilterPreference.setOnPreferenceClickListener(this::openDateFilter);

        filterCategory.addPreference(dateFilterPreference);

        //-----------------------------------------------------------------------------------
        // Others
        //-----------------------------------------------------------------------------------

        Preference resetSettings = new BaseSettingsPreference(getActivity());
        resetSettings.setTitle(R.string.reset_settings);
        resetSettings.setSummary(R.string.reset_settings_to_default);
        resetSettings.setOnPreferenceClickListener(this::resetDateFilter);

        othersCategory.addPreference(resetSettings);
    }

    private void createCategories() {
        PreferenceGroup screen = getPreferenceScreen();

        filterCategory = new BaseSettingsPreferenceCategory(getActivity());
        filterCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(filterCategory);
        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity())); // Divider

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);
        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity())); // Divider
    }

    private boolean openDateFilter(Preference preference) {
        if (activityStillExist()) {

            // Reread from storage so the picker starts from the persisted values rather than from
            // earlier in-memory state.
            dateInterval = DateFilterManager.getDateInterval("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Slide animations are set only when the back stack already has entries.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

            DateFilterIntervalFragment dateFilterIntervalFragment = new DateFilterIntervalFragment();
            // This fragment receives the index and date callbacks from the picker.
            dateFilterIntervalFragment.setDateInterface(this);
            // The picker gets the interval object held in the field.
            dateFilterIntervalFragment.setDate(dateInterval);

            fragmentTransaction.replace(R.id.contentBox, dateFilterIntervalFragment, "DateFilterIntervalFragment");
            // Back returns to this screen, whose onResume refreshes the summary.
            fragmentTransaction.addToBackStack("setting");
            fragmentTransaction.commit();
        }
        // Returning false leaves the click marked as not handled by the listener.
        return false;
    }

    private boolean resetDateFilter(Preference preference) {
        if (activityStillExist() && dateFilterPreference != null && dateFilterPreference != null) {
            resetSettings();
            // Reloaded after the defaults are written, so the field matches storage before the
            // next callback compares against it.
            dateInterval = DateFilterManager.getDateInterval("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);

            // Set directly to all_time rather than through getTitleByIndex.
            dateFilterPreference.setSummary(R.string.all_time);

            DataVersionControl.getInstance().newDataVersion(10);
            Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Does nothing until dateInterval has been loaded in onCreate.
     */
    private void updateDateSummary() {
        if (dateInterval != null) {
            setDateSummaryByIndex(dateInterval.getIndex());
        }
    }

    private void setDateSummaryByIndex(int index) {
        // Guards calls that arrive before addSettingItems has built the entry.
        if (dateFilterPreference != null) {
            dateFilterPreference.setSummary(DateFilterManager.getTitleByIndex(index));
        }
    }

    /**
     * Static so the dividends filter can be reset without an instance. It writes index 0 and the
     * string -- for both dates, the state that resetDateFilter labels as all_time.
     */
    public static void resetSettings() {
        BasePreferencesManager.setInt("DIVIDENDS_DATE_INTERVAL", 0);

        BasePreferencesManager.setString("DIVIDENDS_DATE_FROM", "--");
        BasePreferencesManager.setString("DIVIDENDS_DATE_TO", "--");
    }

    //-----------------------------------------------------------------------------------
    // Others
    //-----------------------------------------------------------------------------------

    private void updateListSummary(Preference preference) {
        if (preference == null)
            return;

        // Only list preferences get the selected entry's label as their summary; other preference
        // types are left as they are.
        if (preference instanceof BaseSettingsPreferenceList) {
            ListPreference listPreference = (BaseSettingsPreferenceList) preference;
            listPreference.setSummary(listPreference.getEntry());
        }
    }
}
