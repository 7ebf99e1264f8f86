/*
 * Builds the currency converter's settings screen in code: a filter category holding a currency
 * filter entry and an others category holding a reset entry, each category followed by a divider.
 * Tapping the filter opens a multi-choice list fragment, which reports the chosen items back
 * through onSetMultiChoiceValues. That method stores them under CONVERTER_CURRENCIES and refreshes
 * the summary. The reset entry clears that stored value. Both paths rebuild the summary from the
 * stored string and call DataVersionControl with the same number.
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
import com.wellelia.main.code.data.ConverterFilterCurrencies;
import com.wellelia.main.code.fragments.settingsFragments.utils.MultiChoiceListFragment;
import com.wellelia.main.code.interfaces.ISettingsMultiChoicePicker;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.utils.DataVersionControl;

/**
 * Listens for shared preference changes only between onResume and onPause, and acts as the
 * callback the multi-choice picker reports to.
 */
public class ConverterSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, ISettingsMultiChoicePicker {
    public static final String MAIN_FRAGMENT_TAG = "ConverterSettingsFragment";
    private BaseSettingsPreferenceCategory filterCategory, othersCategory;
    private BaseSettingsPreference currencyFilterPreference;
    /**
     * Item names loaded in onCreate from ConverterFilterCurrencies. They are passed with the
     * stored selection to Helper.buildSubtitle for the summary, and to the picker as its full
     * list.
     */
    private String[] currencies;

    //----Overrided methods-----

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen must exist before createCategories runs, because that method adds groups to
        // getPreferenceScreen().
        addPreferencesFromResource(R.xml.main_preferences);
        // Loaded before addSettingItems because the filter summary is built from this array.
        currencies = ConverterFilterCurrencies.getItems();
        // Categories come first because addSettingItems adds into filterCategory and
        // othersCategory, which would still be null otherwise.
        createCategories();
        addSettingItems();
    }

    /**
     * Left empty because the hierarchy is built in onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The null check covers a layout without this id, in which case the list keeps its
        // defaults.
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        if (recyclerView != null) {
            recyclerView.setVerticalScrollBarEnabled(false);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutAnimation(null);
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(0, 0, 0, 0);
            // Removing index 0 until the count reaches zero clears every decoration, since the
            // remaining ones shift down after each removal; with three decorations the loop runs
            // three times.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so change callbacks reach this fragment only
        // while it is in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.currency_converter_settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference yields null for a key with no matching preference on this screen, and
        // updateListSummary ignores that case.
        Preference preference = findPreference(key);
        updateListSummary(preference);
    }

    @Override
    public void onSetMultiChoiceValues(String itemsString, String key) {
        // Guards against a callback that arrives before addSettingItems has created the entry.
        if (currencyFilterPreference != null) {

            // The summary below is rebuilt from the stored value split on commas rather than from
            // itemsString directly, so it shows exactly what was saved.
            BasePreferencesManager.setString("CONVERTER_CURRENCIES", itemsString);
            currencyFilterPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CONVERTER_CURRENCIES", ","), currencies));
            // Same call as the reset path, made after every save through the picker.
            DataVersionControl.getInstance().newDataVersion(9);
        }
    }

    //----Own methods-----

    private void addSettingItems() {
        //-----------------------------------------------------------------------------------
        // Currency Filter
        //-----------------------------------------------------------------------------------

        currencyFilterPreference = new BaseSettingsPreference(getActivity());
        currencyFilterPreference.setTitle(R.string.currency_filter);
        currencyFilterPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CONVERTER_CURRENCIES", ","), currencies));
        currencyFilterPreference.setOnPreferenceClickListener(this::openCurrencyFilter);

        filterCategory.addPreference(currencyFilterPreference);

        //-----------------------------------------------------------------------------------
        // Others
        //-----------------------------------------------------------------------------------

        Preference resetSettings = new BaseSettingsPreference(getActivity());
        resetSettings.setTitle(R.string.reset_settings);
        resetSettings.setSummary(R.string.reset_settings_to_default);
        resetSettings.setOnPreferenceClickListener(this::resetCurrencyFilter);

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

    private boolean openCurrencyFilter(Preference preference) {
        if (activityStillExist()) {
            String[] indexes = BasePreferencesManager.getSplittedValues("CONVERTER_CURRENCIES", ",");

            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The slide animations are set only when the back stack already has entries, so the
            // first transaction runs without them.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                fragmentTransaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);

            MultiChoiceListFragment multiChoiceListFragment = new MultiChoiceListFragment();
            multiChoiceListFragment.setToolbarTitle(R.string.currency_filter);
            multiChoiceListFragment.setListTitle(R.string.currency_filter);
            // Registers this fragment as the receiver of onSetMultiChoiceValues.
            multiChoiceListFragment.setDateInterface(this);
            multiChoiceListFragment.emptyFull(true);
            // The picker receives the full currency list and the stored selection read just above.
            multiChoiceListFragment.setDate(currencies, indexes);

            // Replacing the contentBox content and adding to the back stack lets Back return to
            // this screen, where onResume registers the listener again.
            fragmentTransaction.replace(R.id.contentBox, multiChoiceListFragment, "MultiChoiceListFragment");
            fragmentTransaction.addToBackStack("setting");
            fragmentTransaction.commit();
        }
        // Returning false leaves the click marked as not handled by the listener.
        return false;
    }

    private boolean resetCurrencyFilter(Preference preference) {
        // Skips the reset when the activity is gone or the filter entry was never built.
        if (activityStillExist() && currencyFilterPreference != null) {
            resetSettings();

            currencyFilterPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CONVERTER_CURRENCIES", ","), currencies));

            DataVersionControl.getInstance().newDataVersion(9);
            Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Static so the stored filter can be cleared without an instance of this fragment.
     */
    public static void resetSettings() {
        BasePreferencesManager.setString("CONVERTER_CURRENCIES", "");
    }

    //-----------------------------------------------------------------------------------
    // Others
    //-----------------------------------------------------------------------------------

    private void updateListSummary(Preference preference) {
        if (preference == null)
            return;

        // Only list preferences get their summary replaced with the selected entry's label; other
        // types keep theirs.
        if (preference instanceof BaseSettingsPreferenceList) {
            ListPreference listPreference = (BaseSettingsPreferenceList) preference;
            listPreference.setSummary(listPreference.getEntry());
        }
    }
}
