/*
 * Builds a holidays settings screen with a countries filter row and a reset row, both stored under
 * the HOLIDAYS_COUNTRIES preference as a comma-joined string. onCreate builds the categories and
 * then the rows. The countries row opens CountriesFilterFragment in contentBox, which reports the
 * selection back through onSetCountriesValue. Every write from this screen updates the row summary
 * and calls DataVersionControl.newDataVersion(8).
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.wellelia.main.code.data.CalendarFilterCountries;
import com.wellelia.main.code.fragments.settingsFragments.utils.CountriesFilterFragment;
import com.wellelia.main.code.interfaces.ISettingsCountriesPicker;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.utils.DataVersionControl;

public class HolidaysSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        ISettingsCountriesPicker {

    public static final String MAIN_FRAGMENT_TAG = "HolidaysSettingsFragment";

    private BaseSettingsPreferenceCategory filtersCategory;
    private BaseSettingsPreferenceCategory othersCategory;
    private BaseSettingsPreference countriesPreference;

    /**
     * Required by PreferenceFragmentCompat but empty; the preferences are added in onCreate.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate so the preference manager is ready; it also gives
        // createCategories the screen it adds to.
        addPreferencesFromResource(R.xml.main_preferences);

        createCategories();
        addSettingsPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        if (listView != null) {
            listView.setVerticalScrollBarEnabled(false);
            listView.setItemAnimator(null);
            listView.setLayoutAnimation(null);
            listView.setClipToPadding(false);
            listView.setPadding(0, 0, 0, 0);
            // Clears every decoration the base class added; unlike the other settings screens,
            // none is added back.
            while (listView.getItemDecorationCount() > 0) {
                listView.removeItemDecorationAt(0);
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters what onResume registered, so the listener is active only while the screen is
        // resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.holidays_settings);
    }

    /**
     * Adds four children in order: filters category, divider, others category, bottom divider;
     * addSettingsPreferences relies on both category fields being set here.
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
        countriesPreference = new BaseSettingsPreference(getActivity());
        countriesPreference.setTitle(R.string.countries_settings);
        // The summary comes from the stored comma-separated list, mapped through
        // CalendarFilterCountries items.
        countriesPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("HOLIDAYS_COUNTRIES", ","),
                CalendarFilterCountries.getItems()));
        countriesPreference.setOnPreferenceClickListener(preference -> openCountriesFilter(preference));
        filtersCategory.addPreference(countriesPreference);

        Preference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> resetFilters(preference));
        othersCategory.addPreference(resetPreference);
    }

    /**
     * Returns false, so under Preference.OnPreferenceClickListener the click is reported as not
     * consumed.
     */
    private boolean openCountriesFilter(Preference preference) {
        if (activityStillExist()) {
            String[] countries = BasePreferencesManager.getSplittedValues("HOLIDAYS_COUNTRIES", ",");

            FragmentTransaction trn = getActivity().getSupportFragmentManager().beginTransaction();
            // The slide animations are used only when the back stack already has entries;
            // addToBackStack below lets back return to this screen.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                trn.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }

            CountriesFilterFragment dateFragment = new CountriesFilterFragment();
            dateFragment.setDateInterface(this);
            // Current stored selection is passed so the picker starts with it.
            dateFragment.setDate(countries);

            trn.replace(R.id.contentBox, dateFragment, "CountriesFilterFragment");
            trn.addToBackStack("setting");
            trn.commit();
        }

        return false;
    }

    private boolean resetFilters(Preference preference) {
        // Resets storage first, then rebuilds the summary from the value just stored.
        if (activityStillExist() && countriesPreference != null) {
            resetSettings();
            countriesPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("HOLIDAYS_COUNTRIES", ","),
                    CalendarFilterCountries.getItems()));

            DataVersionControl.getInstance().newDataVersion(8);

            Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();

        }

        return false;
    }

    /**
     * Joins the selection with commas, putting a separator only before the second and later items,
     * e.g. {"a","b"} becomes "a,b"; a null or empty array stores "".
     */
    @Override
    public void onSetCountriesValue(String[] countries) {
        if (countriesPreference != null) {
            if (countries != null && countries.length != 0) {
                StringBuilder sb = new StringBuilder();
                for (String country : countries) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(country);
                }
                BasePreferencesManager.setString("HOLIDAYS_COUNTRIES", sb.toString());
                countriesPreference.setSummary(Helper.buildSubtitle(countries, CalendarFilterCountries.getItems()));
            } else {
                BasePreferencesManager.setString("HOLIDAYS_COUNTRIES", "");
                // Passes the original array, which may be null, to buildSubtitle, just as the
                // non-empty branch does.
                countriesPreference.setSummary(Helper.buildSubtitle(countries, CalendarFilterCountries.getItems()));
            }

            // Called for both empty and non-empty selections, whenever the countries row exists.
            DataVersionControl.getInstance().newDataVersion(8);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        updatePreferenceSummary(findPreference(key));
    }

    /**
     * Only rows of type BaseSettingsPreferenceList get their summary replaced by the selected
     * entry; null and every other type are ignored.
     */
    private void updatePreferenceSummary(Preference p) {
        if (p == null) {
            return;
        } else if (p instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList listPref = (BaseSettingsPreferenceList) p;
            p.setSummary(listPref.getEntry());
        }
    }

    /**
     * Static, so other code can clear the countries filter without an instance; it stores an empty
     * list.
     */
    public static void resetSettings() {
        BasePreferencesManager.setString("HOLIDAYS_COUNTRIES", "");
    }
}
