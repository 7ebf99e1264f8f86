/*
 * Builds the top-level settings list. onCreate loads the preference XML, checks whether either
 * MetaTrader 4 or MetaTrader 5 is installed, creates the categories and then fills them with one
 * entry per configured content page, plus a fixed "others" group. Most entries forward a numeric
 * page id (1 to 10) to the host through the callback; the font size and reset entries open dialogs
 * instead. While the fragment is resumed, it listens to shared preference changes so that list
 * summaries show the current entry. The list's divider decoration skips row indexes computed from
 * the size of each category.
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.wellelia.main.code.interfaces.ISettingsHomeCallback;
import com.wellelia.main.code.interfaces.ISimpleMessageDialog;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.utils.AppConfig;
import com.wellelia.main.code.utils.DataVersionControl;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings home screen that groups page settings into analytics, instruments and others categories
 * and hands navigation to an ISettingsHomeCallback.
 */
public class HomeSettingsFragment
        extends BasePreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stays null when no configured page, top-level or nested under tab 16, uses tabs 0 to 3, so
     * no analytics header is added.
     */
    private BaseSettingsPreferenceCategory analyticsCategory;
    /**
     * Stays null when no configured page uses tabs 6, 8, 9 or 10.
     */
    private BaseSettingsPreferenceCategory instrumentsCategory;
    /**
     * Always created by createCategories, so it is never null once onCreate has run.
     */
    private BaseSettingsPreferenceCategory othersCategory;
    /**
     * Decides whether the MetaTrader servers entry is added to the others category; it is computed
     * once in onCreate, before the entries are built.
     */
    private boolean hasMetaTraderInstalled;

    /**
     * Tag string a host can use when it adds or finds this fragment.
     */
    public static final String MAIN_FRAGMENT_TAG = "HomeSettingsFragment";

    /**
     * Set from outside through setCallback and may be null; every navigation handler checks it, so
     * clicks do nothing until a callback is set.
     */
    private ISettingsHomeCallback callback;

    // Overrides ----------------------------------------------------------------------------------

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loading the XML first gives getPreferenceScreen a screen, which createCategories then
        // adds groups to.
        addPreferencesFromResource(R.xml.main_preferences);

        // A MetaTrader entry is shown if either package is present.
        hasMetaTraderInstalled = Helper.isPackageInstalled("net.metaquotes.metatrader4") ||
                Helper.isPackageInstalled("net.metaquotes.metatrader5");

        // Categories must exist before entries are added, because addPagePreferences adds straight
        // into analyticsCategory and instrumentsCategory.
        createCategories();
        addAllPagePreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the list; its RecyclerView is looked up by id and is styled only
        // if it is found.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        if (listView != null)
        {
            listView.setVerticalScrollBarEnabled(false);
            // Turning off item and layout animations stops rows from animating in when the screen
            // opens.
            listView.setItemAnimator(null);
            listView.setLayoutAnimation(null);
            listView.setClipToPadding(false);
            listView.setPadding(0, 0, 0, 0);

            // Removes every existing decoration, always taking index 0, so only the decoration
            // added below draws dividers.
            while (listView.getItemDecorationCount() > 0)
                listView.removeItemDecorationAt(0);

            SmartItemDecoration itemDecoration = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(),R.drawable.material_list_wp_decorator));
            // The skip indexes are read from the current category sizes, so they match only
            // because all entries were added in onCreate, before this view is created.
            itemDecoration.setSkipItems(buildDividerSkipIndexes());
            listView.addItemDecoration(itemDecoration);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so change events reach this
        // fragment only while it is resumed.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The title is set again on every resume, so it is restored when the user returns from a
        // child settings screen.
        setTitle(R.string.settings);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that have no entry on this screen;
        // updateListSummary ignores null.
        Preference pref = findPreference(key);
        updateListSummary(pref);
    }

    // Private methods ----------------------------------------------------------------------------

    private boolean openAllAnalyticsSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(1);
        return false;
    }

    private boolean openTechAnalysisSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(2);
        return false;
    }

    private boolean openFundamentalAnalysisSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(3);
        return false;
    }

    private boolean openVideoAnalyticsSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(4);
        return false;
    }

    private boolean openCalendarSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(5);
        return false;
    }

    private boolean openHolidaysSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(6);
        return false;
    }

    private boolean openCurrencyConverterSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(7);
        return false;
    }

    private boolean openDividendsSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(8);
        return false;
    }

    private boolean openNotificationsSettings(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(9);
        return false;
    }

    /**
     * Opens the article text size dialog and leaves the click unconsumed.
     */
    private boolean onFontSizeClicked(Preference preference) {
        showArticlesTextSizeDialog();
        return false;
    }

    private boolean onResetSettingsClicked(Preference preference) {
        showResetSettingsDialog();
        return false;
    }

    /**
     * Sends id 10, the MetaTrader servers screen.
     */
    private boolean onMetaTraderServersClicked(Preference preference) {
        if (callback != null)
            callback.onCallSettingsFragment(10);
        return false;
    }

    /**
     * Only list preferences are touched; the summary becomes the label of the selected entry, so
     * other preference types keep their fixed summaries.
     */
    private void updateListSummary(Preference preference) {
        if(preference == null) {
            return;
        }

        if(preference instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList listPreference = (BaseSettingsPreferenceList) preference;
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    private void showArticlesTextSizeDialog() {
        // The dialog is shown only while the hosting activity still exists.
        if (activityStillExist()) {
            showDialog(AlertsManager.createArticlesTextSize(getContext()));
        }
    }

    private void showResetSettingsDialog() {
        if (activityStillExist()) {
            // The dialog has no title and uses the reset confirmation text; the work is done only
            // in onOkClick.
            showDialog(AlertsManager.createSimpleMessageDialog(getContext(), null, getString(R.string.reset_settings_dialog), new ISimpleMessageDialog() {
                @Override
                public void onOkClick() {
                    // Checked again because OK is pressed some time after the dialog was shown,
                    // and by then the activity may be gone.
                    if (activityStillExist()) {
                        // Each settings page resets its own stored values through a static method,
                        // so the reset does not need those fragments to be open.
                        AllAnalSettingsFragment.resetSettings();
                        TechAnalSettingsFragment.resetSettings();
                        FundAnalSettingsFragment.resetSettings();
                        VideoAnalSettingsFragment.resetSettings();
                        CalendarSettingsFragment.resetSettings();
                        HolidaysSettingsFragment.resetSettings();
                        ConverterSettingsFragment.resetSettings();
                        DividendsSettingsFragment.resetSettings();
                        NotificationsSettingsFragment.resetSettings();
                        // Raises the data version after the page resets, then clears the chosen
                        // MetaTrader server to an empty string and sets the article font size back
                        // to 14.
                        DataVersionControl.getInstance().newDataVersion();
                        BasePreferencesManager.setString("METATRADER_SERVER","");
                        BasePreferencesManager.setInt("ARTICLES_FONT_SIZE",14);

                        // The toast uses getActivity and getResources, which is why the check
                        // above comes first.
                        Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelClick() {
                    // do nothing.
                }
            }));
        }
    }

    /**
     * Tabs 0 to 3 are the four analytics pages that addPagePreferences adds to analyticsCategory.
     */
    private boolean isAnalyticsTab(int tabIndex) {
        return tabIndex == 0 ||
                tabIndex == 1 ||
                tabIndex == 2 ||
                tabIndex == 3;
    }

    /**
     * Tabs 6, 8, 9 and 10 are the cases that addPagePreferences adds to instrumentsCategory; other
     * tab values return false.
     */
    private boolean isInstrumentTab(int tabIndex) {
        switch (tabIndex) {
            case 6:
            case 8:
            case 9:
            case 10:
                return true;
        }
        return false;
    }

    /**
     * Counts top-level pages with an analytics tab, plus analytics sub-pages one level under a
     * page with tab 16. Example: top-level tabs [0, 16 with sub-pages 1 and 6, 8] give 2: one for
     * tab 0 and one for sub-page 1. Only zero versus non-zero is used.
     */
    private int countAnalyticsPages() {
        int counter = 0;
        for (ContentPageItem contentPage : AppConfig.instance().getContentPages()) {
            if (contentPage.getTabIndex() == 16) {
                for (int i = 0; i < contentPage.getSubPages().length; i++)
                    if (isAnalyticsTab(contentPage.getSubPages()[i].getTabIndex()))
                        counter = counter + 1;
            }
            if (isAnalyticsTab(contentPage.getTabIndex()))
                counter = counter + 1;
        }
        return counter;
    }

    /**
     * Same walk as countAnalyticsPages with the instrument test; in the example above it gives 2,
     * from sub-page 6 and top-level tab 8.
     */
    private int countInstrumentPages() {
        int counter = 0;
        for (ContentPageItem contentPage : AppConfig.instance().getContentPages()) {
            if (contentPage.getTabIndex() == 16) {
                for (int i = 0; i < contentPage.getSubPages().length; i++)
                    if (isInstrumentTab(contentPage.getSubPages()[i].getTabIndex()))
                        counter = counter + 1;
            }
            if (isInstrumentTab(contentPage.getTabIndex()))
                counter = counter + 1;
        }
        return counter;
    }

    private void addAllPagePreferences() {
        addPagePreferences(AppConfig.instance().getContentPages(),false);
    }

    /**
     * Adds one entry for each page whose tab has a case here, in the order the pages are
     * configured; tabs without a case add nothing. When isSubPages is false, the others entries
     * are added once at the end.
     */
    private void addPagePreferences(final ContentPageItem[] pages, boolean isSubPages) {
        for (int i = 0; i < pages.length; i++) {
            switch (pages[i].getTabIndex()) {
                // Analytics.
                case 0: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.all_analytics));
                    pref.setSummary(getResources().getString(R.string.all_analytics_settings));
                    // The lambda forwards the clicked preference and returns the handler's false.
                    pref.setOnPreferenceClickListener(preference -> openAllAnalyticsSettings(preference));

                    // Needs analyticsCategory to exist, which createCategories ensures whenever a
                    // tab 0 to 3 page was counted.
                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 2: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.fund_analysis));
                    pref.setSummary(getResources().getString(R.string.fundamental_analysis_settings));
                    pref.setOnPreferenceClickListener(preference -> openFundamentalAnalysisSettings(preference));

                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 1: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.tech_analysis));
                    pref.setSummary(getResources().getString(R.string.technical_analysis_settings));
                    pref.setOnPreferenceClickListener(preference -> openTechAnalysisSettings(preference));

                    analyticsCategory.addPreference(pref);
                    break;
                }
                case 3: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.video_analytics));
                    pref.setSummary(getResources().getString(R.string.video_analytics_settings));
                    pref.setOnPreferenceClickListener(preference -> openVideoAnalyticsSettings(preference));

                    analyticsCategory.addPreference(pref);
                    break;
                }

                // Instruments.
                case 6: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.calendar));
                    pref.setSummary(getResources().getString(R.string.calendar_settings));
                    pref.setOnPreferenceClickListener(preference -> openCalendarSettings(preference));

                    // Needs instrumentsCategory, which exists whenever countInstrumentPages found
                    // a tab 6, 8, 9 or 10 page.
                    instrumentsCategory.addPreference(pref);
                    break;
                }
                case 8: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.holidays));
                    pref.setSummary(getResources().getString(R.string.holidays_settings));
                    pref.setOnPreferenceClickListener(preference -> openHolidaysSettings(preference));

                    instrumentsCategory.addPreference(pref);
                    break;
                }
                case 9: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.currency_converter));
                    pref.setSummary(getResources().getString(R.string.currency_converter_settings));
                    pref.setOnPreferenceClickListener(preference -> openCurrencyConverterSettings(preference));

                    instrumentsCategory.addPreference(pref);
                    break;
                }
                case 10: {
                    final BaseSettingsPreference pref = new BaseSettingsPreference(getActivity());
                    pref.setTitle(getResources().getString(R.string.dividend));
                    pref.setSummary(getResources().getString(R.string.dividendSettings));
                    pref.setOnPreferenceClickListener(preference -> openDividendsSettings(preference));

                    instrumentsCategory.addPreference(pref);
                    break;
                }

                // Tab 16 holds sub pages; add their preferences as well.
                case 16: {
                    // The recursive call passes true so the sub-pages' entries go into the same
                    // categories without adding the others group a second time.
                    addPagePreferences(pages[i].getSubPages(),true);
                    break;
                }
            }
        }

        // Main page
        if (!isSubPages) {
            Preference pref = new BaseSettingsPreference(getActivity());
            pref.setTitle(getResources().getString(R.string.font_size));
            pref.setOnPreferenceClickListener(preference -> onFontSizeClicked(preference));

            othersCategory.addPreference(pref);

            // Shown only if a MetaTrader package was found in onCreate.
            if (hasMetaTraderInstalled) {
                BaseSettingsPreference preference = new BaseSettingsPreference(getActivity());
                preference.setTitle(getResources().getString(R.string.metarrader_servers));
                preference.setSummary(getResources().getString(R.string.select_ts));
                preference.setOnPreferenceClickListener(preferenece -> onMetaTraderServersClicked(preferenece));

                othersCategory.addPreference(preference);
            }

            BaseSettingsPreference notificationsCat = new BaseSettingsPreference(getActivity());
            notificationsCat.setTitle(getResources().getString(R.string.notifications));
            notificationsCat.setSummary(getResources().getString(R.string.notifications_settings));
            notificationsCat.setOnPreferenceClickListener(preference -> openNotificationsSettings(preference));

            othersCategory.addPreference(notificationsCat);

            BaseSettingsPreference resetSettings = new BaseSettingsPreference(getActivity());
            resetSettings.setTitle(getResources().getString(R.string.reset_settings));
            resetSettings.setSummary(getResources().getString(R.string.resets_all_settings));
            resetSettings.setOnPreferenceClickListener(preference -> onResetSettingsClicked(preference));

            othersCategory.addPreference(resetSettings);
        }
    }

    /**
     * Screen order is analytics header and divider, instruments header and divider, others header,
     * bottom divider; a category with no pages adds neither its header nor its divider.
     */
    private void createCategories() {
        PreferenceGroup screen = getPreferenceScreen();
        // The count must match the tab cases in addPagePreferences, or an entry would be added to
        // a category that was never created.
        if (countAnalyticsPages() != 0) {
            analyticsCategory = new BaseSettingsPreferenceCategory(getActivity());
            analyticsCategory.setTitle(getResources().getString(R.string.analytics));
            screen.addPreference(analyticsCategory);

            screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));
        }

        if (countInstrumentPages() != 0) {
            instrumentsCategory = new BaseSettingsPreferenceCategory(getActivity());
            instrumentsCategory.setTitle(getResources().getString(R.string.instruments));
            screen.addPreference(instrumentsCategory);

            screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));
        }

        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);

        // Put a wide divider at the bottom of the list.
        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));

    }

    /**
     * Builds the row indexes that the divider decoration skips. Index 0 is always skipped. For
     * each category that exists, one index at the running offset plus its children plus one for
     * its header, then the next index for the divider that follows. Example: analytics 2,
     * instruments 3, others 4 entries gives 0, 3, 4, 8, 9, 14, 15.
     */
    private Integer[] buildDividerSkipIndexes() {
        List<Integer> skipIndexes = new ArrayList<>();
        skipIndexes.add(0); // This is the header.

        int startIndex = 0;
        // Null categories are skipped, so missing groups do not shift the offsets of the groups
        // after them.
        BaseSettingsPreferenceCategory[] categories = {analyticsCategory, instrumentsCategory, othersCategory};

        // Find the last preference child inside a category.
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] != null) {
                // getPreferenceCount counts only this category's direct children, so this must run
                // after addPagePreferences has filled it.
                startIndex += categories[i].getPreferenceCount() + 1; // +1 for the category header.
                skipIndexes.add(startIndex);

                startIndex++; // Add the category divider.
                skipIndexes.add(startIndex);
            }
        }

        // Returns a boxed array because setSkipItems is called with Integer values.
        return skipIndexes.toArray(new Integer[0]);
    }

    // Public methods -----------------------------------------------------------------------------

    public void setCallback(ISettingsHomeCallback callback) {
        // Replaces any earlier callback; passing null turns off navigation for the open handlers.
        this.callback = callback;
    }
}
