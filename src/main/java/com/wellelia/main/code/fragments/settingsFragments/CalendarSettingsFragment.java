/*
 * Builds the calendar filter settings screen in code and keeps it in step with the
 * CALENDAR_PRIORITY and CALENDAR_COUNTRIES values stored through BasePreferencesManager. onCreate
 * loads the XML screen, reads the priority map and adds two categories with their rows. The
 * priority and countries rows open picker fragments in R.id.contentBox with this fragment as the
 * callback. The picker callbacks and the reset row write the stored string, call newDataVersion(6)
 * and rebuild the row summary.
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
import com.wellelia.main.code.data.CalendarFilterCountries;
import com.wellelia.main.code.data.CalendarFilterPriority;
import com.wellelia.main.code.fragments.settingsFragments.utils.CountriesFilterFragment;
import com.wellelia.main.code.fragments.settingsFragments.utils.MultiChoiceListFragment;
import com.wellelia.main.code.interfaces.ISettingsCountriesPicker;
import com.wellelia.main.code.interfaces.ISettingsMultiChoicePicker;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.utils.DataVersionControl;

import java.util.LinkedHashMap;

public class CalendarSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, ISettingsMultiChoicePicker, ISettingsCountriesPicker
{
    public static final String MAIN_FRAGMENT_TAG="CalendarSettingsFragment";
    private BaseSettingsPreferenceCategory filtersCategory, othersCategory;
    /**
     * Code-to-label map shared by the priority summary and the priority picker. The countries map
     * is instead fetched from CalendarFilterCountries each time it is needed.
     */
    private LinkedHashMap<String, String> priorityItems;
    private BaseSettingsPreference priorityPreference, countriesPreference;


    public CalendarSettingsFragment()
    {}


    /**
     * Adds the filters header, a divider, the others header and a bottom divider in that order,
     * which fixes the list positions used by the skip indices in onCreateView.
     */
    private void addCategories()
    {
        PreferenceGroup screen=getPreferenceScreen();

        //filters
        filtersCategory=new BaseSettingsPreferenceCategory(getActivity());
        filtersCategory.setTitle(getResources().getString(R.string.filters_dialog_title));
        screen.addPreference(filtersCategory);

        //divider
        BaseSettingsPreferenceDivider divider=new BaseSettingsPreferenceDivider(getActivity());
        screen.addPreference(divider);

        //others
        othersCategory=new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);

        //divider
        BaseSettingsPreferenceBottomDivider bottomDivider=new BaseSettingsPreferenceBottomDivider(getActivity());
        screen.addPreference(bottomDivider);
    }

    /**
     * Must run after addCategories and after priorityItems is set. Both summaries are built from
     * the stored comma-separated codes looked up in their label maps.
     */
    private void addFilterPreferences()
    {
        //priority
        priorityPreference=new BaseSettingsPreference(getActivity());
        priorityPreference.setTitle(R.string.priority_no_dots);
        priorityPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CALENDAR_PRIORITY", ","), priorityItems));
        priorityPreference.setOnPreferenceClickListener(preference -> openPriorityPicker(preference));
        filtersCategory.addPreference(priorityPreference);

        //countries
        countriesPreference=new BaseSettingsPreference(getActivity());
        countriesPreference.setTitle(R.string.countries_settings);
        countriesPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CALENDAR_COUNTRIES", ","), CalendarFilterCountries.getItems()));
        countriesPreference.setOnPreferenceClickListener(preference -> openCountriesPicker(preference));
        filtersCategory.addPreference(countriesPreference);

        //reset
        Preference resetPreference=new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> resetToDefaults(preference));
        othersCategory.addPreference(resetPreference);
    }

    /**
     * Opens the multi-choice picker with every priority item and the stored selection; the choice
     * comes back through onSetMultiChoiceValues. Returns false in every case, including when the
     * activity is gone.
     */
    private boolean openPriorityPicker(Preference preference)
    {

        if(!activityStillExist()) return false;
        String[] values=BasePreferencesManager.getSplittedValues("CALENDAR_PRIORITY", ",");
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();


        // Slide animations are set only when the back stack already has entries; otherwise the
        // default transition is used.
        boolean doIt=fragmentManager.getBackStackEntryCount()>0;

        if(doIt)
        {
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        }


        MultiChoiceListFragment fragment=new MultiChoiceListFragment();
        fragment.setToolbarTitle(R.string.priority_no_dots);
        fragment.setListTitle(R.string.priority_no_dots);
        fragment.setDateInterface(this);
        fragment.emptyFull(false);
        fragment.setDate(priorityItems, values);

        transaction.replace(R.id.contentBox, fragment, "MultiChoiceListFragment");

        // The back-stack entry lets Back return to this settings screen instead of leaving it
        // replaced.
        transaction.addToBackStack("setting");
        transaction.commit();
        return false;
    }

    /**
     * Passes only the stored country codes, not a label map, to CountriesFilterFragment; the
     * result comes back through onSetCountriesValue.
     */
    private boolean openCountriesPicker(Preference preference)
    {

        if(!activityStillExist()) return false;
        String[] values=BasePreferencesManager.getSplittedValues("CALENDAR_COUNTRIES", ",");
        FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();


        boolean doIt=fragmentManager.getBackStackEntryCount()>0;

        if(doIt)
        {
            transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out,
                    R.anim.back_slide_in, R.anim.back_slide_out);
        }


        CountriesFilterFragment fragment=new CountriesFilterFragment();
        fragment.setDateInterface(this);
        fragment.setDate(values);

        transaction.replace(R.id.contentBox, fragment, "CountriesFilterFragment");

        transaction.addToBackStack("setting");
        transaction.commit();
        return false;
    }

    /**
     * Needs both rows to exist. It writes the defaults, rebuilds both summaries from storage,
     * calls newDataVersion(6) and shows a toast.
     */
    private boolean resetToDefaults(Preference p)
    {

        if(!activityStillExist() || priorityPreference==null || countriesPreference==null)
            return false;

        resetSettings();

        priorityPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CALENDAR_PRIORITY", ","), priorityItems));
        countriesPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CALENDAR_COUNTRIES", ","), CalendarFilterCountries.getItems()));
        DataVersionControl.getInstance().newDataVersion(6);

        Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Only list preferences get the selected entry's text as summary; null and other preference
     * types are left alone.
     */
    private void updateListSummary(Preference p)
    {
        if (p==null) return;
        if (p instanceof BaseSettingsPreferenceList)
        {
            BaseSettingsPreferenceList listPreference=(BaseSettingsPreferenceList) p;
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Static and storage-only: priority becomes the list 1,2,3 and countries an empty string.
     * Callers must refresh any shown summaries themselves.
     */
    public static void resetSettings()
    {
        BasePreferencesManager.setString("CALENDAR_PRIORITY", "1,2,3");
        BasePreferencesManager.setString("CALENDAR_COUNTRIES", "");

    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before addCategories, which adds to the screen this creates.
        addPreferencesFromResource(R.xml.main_preferences);

        // Must be set before addFilterPreferences, which uses it for the priority summary.
        priorityItems=CalendarFilterPriority.getItems();

        addCategories();

        addFilterPreferences();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {}

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView lv=v.findViewById(R.id.recycler_view);

        if(lv!=null)
        {
            lv.setVerticalScrollBarEnabled(false);
            lv.setItemAnimator(null);
            lv.setLayoutAnimation(null);
            lv.setClipToPadding(false);
            lv.setPadding(0, 0, 0, 0);
            // Clears every existing decoration, so only one SmartItemDecoration ends up attached.
            while(lv.getItemDecorationCount()>0){
                lv.removeItemDecorationAt(0);
            }
            SmartItemDecoration attachStatusBarDecoration=new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // Adapter positions with only the rows added here: 0 filters header, 1 priority, 2
            // countries, 3 divider, 4 others header, 5 reset and 6 bottom divider. Adding or
            // reordering rows shifts them.
            attachStatusBarDecoration.setSkipItems(new int[]{0, 3, 4, 6});
            lv.addItemDecoration(attachStatusBarDecoration);
        }

        return v;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while resumed and removed in onPause, so list summaries follow storage
        // changes only while the screen is in the foreground.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.calendar_settings);
    }

    /**
     * Null or empty input stores an empty string; otherwise the codes are joined with commas, so
     * ["a","b"] is stored as "a,b". The summary comes from the passed array rather than from
     * storage, and newDataVersion(6) is called even if nothing changed.
     */
    @Override
    public void onSetCountriesValue(String[] countries)
    {
        if(countriesPreference==null) return;

        if(countries==null || countries.length==0)
        {
            BasePreferencesManager.setString("CALENDAR_COUNTRIES", "");
            countriesPreference.setSummary(Helper.buildSubtitle(countries, CalendarFilterCountries.getItems()));
        }
        else
        {
            StringBuilder ids=new StringBuilder();
            for(String s : countries)
            {
                // A comma goes before every element except the first, so there is never a leading
                // or trailing comma.
                if(ids.length()!=0)
                    ids.append(",");
                ids.append(s);
            }

            BasePreferencesManager.setString("CALENDAR_COUNTRIES", ids.toString());
            countriesPreference.setSummary(Helper.buildSubtitle(countries, CalendarFilterCountries.getItems()));
        }

        DataVersionControl.getInstance().newDataVersion(6);
    }

    /**
     * Stores key as the full selection and ignores value. The summary is rebuilt from storage and
     * the version is bumped on every call.
     */
    @Override
    public void onSetMultiChoiceValues(String key, String value)
    {

        if(priorityPreference==null) return;

        BasePreferencesManager.setString("CALENDAR_PRIORITY", key);
        priorityPreference.setSummary(Helper.buildSubtitle(BasePreferencesManager.getSplittedValues("CALENDAR_PRIORITY", ","), priorityItems));

        DataVersionControl.getInstance().newDataVersion(6);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Keys with no row here give null, which updateListSummary ignores.
        updateListSummary(findPreference(key));
    }

}
