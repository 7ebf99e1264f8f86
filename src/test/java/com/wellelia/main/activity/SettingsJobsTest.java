/*
 * Drives the settings and about screens the way a user reaches them, then checks both the values
 * stored through BasePreferencesManager and the lists that reload afterwards. Each test builds a
 * home screen through home(), which keeps the controller in the home field so comeBack() can pause
 * and resume it; that pause and resume is what makes a tab reload after a settings screen closes.
 * All taps go through visible text: click() waits for the settings pages to stop sliding, row()
 * finds the tappable view showing a label and scrolls the shown RecyclerView until it appears, and
 * summary() reads the android.R.id.summary text next to a row. The last two tests call
 * DateFilterManager and Helper directly, with no screen.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.DateIntervalElement;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.main.code.utils.BaseNotificationManager;
import com.wellelia.main.code.utils.LFSmartUrlUtils;
import com.wellelia.main.code.utils.LangUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Settings and about, driven as the app opens them: a tab's toolbar settings item, the drawer's
 * settings and about items, and the MetaTrader button of an analytics detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsJobsTest {
    /**
     * Controller of the home screen, set only by home(); comeBack() uses it, so a test must call
     * home() before comeBack() or this field is null.
     */
    private ActivityController<HomeRouterActivity> home;

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void toolbarSettingsItemOfEachTabOpensItsScreen() throws Exception {
        // One entry per tab position, 14 in all; null means the toolbar settings item must be
        // hidden on that tab, and the entry is otherwise the fragment tag of the page it must
        // open.
        HomeRouterActivity home = home();
        String[] screens = {"AllAnalSettingsFragment", "TechAnalSettingsFragment", "FundAnalSettingsFragment",
                "VideoAnalSettingsFragment", null, null, "CalendarSettingsFragment", null, "HolidaysSettingsFragment",
                "ConverterSettingsFragment", "DividendsSettingsFragment", null, null, null};
        for (int tab = 0; tab < screens.length; tab++) {
            ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
            // Lets the toolbar menu catch up with the new page before the item's visibility is
            // read.
            AppDriver.idleFor(100);
            MenuItem item = ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_settings);
            // The check runs in both directions: a tab with a null entry that still shows the item
            // fails, and so does a tab with a screen whose item is hidden. For example, tab 4
            // expects a hidden item and then skips the click.
            assertEquals("tab " + tab, screens[tab] != null, item.isVisible());
            if (screens[tab] == null) continue;

            shadowOf(home).clickMenuItem(R.id.menu_settings);
            // The opened page is identified by its fragment tag, so the tag in screens must match
            // the one the settings screen uses when it adds the page.
            SettingsActivity settings = (SettingsActivity) AppDriver.follow();
            assertTrue(settings.getSupportFragmentManager().findFragmentByTag(screens[tab]).isResumed());
            // A screen opened straight from a tab has no settings home under it, so one back press
            // finishes the activity; the drawer test shows the opposite case.
            back(settings);
            assertTrue(settings.isFinishing());
        }
    }

    @Test
    public void settingsHomeFromDrawerListsThePagesAndEachRowOpensItsScreen() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = (SettingsActivity) drawer(home, R.string.settings);
        // The drawer starts the screen with no extras, and the page that then shows is the
        // settings home.
        assertNull(settings.getIntent().getExtras());
        // Interest rates has no settings, and the servers row needs a MetaTrader app on the device.
        int[] expected = {R.string.analytics, R.string.all_analytics, R.string.tech_analysis, R.string.fund_analysis, R.string.video_analytics,
                R.string.instruments, R.string.calendar, R.string.holidays, R.string.currency_converter, R.string.dividend,
                R.string.others, R.string.font_size, R.string.notifications, R.string.reset_settings};
        // Titles are resolved through getString so the comparison follows whatever strings the
        // resources hold.
        String[] titles = Arrays.stream(expected).mapToObj(settings::getString).toArray(String[]::new);
        // The page is added by a fragment transaction, so the test polls until it is resumed and
        // shown instead of reading it at once.
        AppDriver.waitFor(() -> resumed(settings, "HomeSettingsFragment"));
        // titles() flattens categories, which is why the expected list mixes category titles such
        // as analytics and others with their rows, in screen order.
        assertEquals(Arrays.asList(titles), titles(((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentByTag("HomeSettingsFragment")).getPreferenceScreen()));

        // Each pair maps a row title to the tag of the page the row opens; only rows that open a
        // page of their own are listed.
        Object[][] rows = {{R.string.all_analytics, "AllAnalSettingsFragment"}, {R.string.tech_analysis, "TechAnalSettingsFragment"},
                {R.string.fund_analysis, "FundAnalSettingsFragment"}, {R.string.video_analytics, "VideoAnalSettingsFragment"},
                {R.string.calendar, "CalendarSettingsFragment"}, {R.string.holidays, "HolidaysSettingsFragment"},
                {R.string.currency_converter, "ConverterSettingsFragment"}, {R.string.dividend, "DividendsSettingsFragment"},
                {R.string.notifications, "NotificationsSettingsFragment"}};
        // Each round opens a page, waits for it, presses back and waits for the home page again,
        // proving that back from a page returns to the home rather than finishing the activity.
        for (Object[] row : rows) {
            click(settings, (int) row[0]);
            AppDriver.waitFor(() -> resumed(settings, (String) row[1]));
            back(settings);
            AppDriver.waitFor(() -> resumed(settings, "HomeSettingsFragment"));
        }
        // The activity stays alive through all the rounds above and finishes only on the back
        // press from the home page.
        assertFalse(settings.isFinishing());
        back(settings);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void analyticsFiltersSaveTheirKeysShowSummariesAndReloadTheLists() throws Exception {
        HomeRouterActivity home = home();
        // Preference key prefixes by tab index 0 to 3; tab i stores its filters under keys[i] +
        // "PAIR_LIKE" and keys[i] + "DATE_INTERVAL".
        String[] keys = {"ALL_ANAL_", "TECH_ANAL_", "FUND_ANAL_", "VIDEO_ANAL_"};
        // Per tab, an item of the last three days on another pair, and one the filters drop.
        String[][] items = {{"GBP/USD: a breakout above the channel is in play", "EUR/USD holds its range ahead of the central bank minutes"},
                {"GBP/USD: a breakout above the channel is in play", "EUR/USD: a breakout above the channel is in play"},
                {"USD/JPY firms after an upbeat business survey", "EUR/USD holds its range ahead of the central bank minutes"},
                {"GBP/USD weekly outlook, part 2", "EUR/USD weekly outlook, part 1"}};
        for (int tab = 0; tab < 4; tab++) {
            SettingsActivity settings = settingsOfTab(home, tab);
            // Waits for the item that the filters will drop to be on the page first, so its later
            // disappearance proves a reload and not a slow first load.
            row(AppDriver.page(home, tab), items[tab][1]);
            // The summary lists currency labels in list order, so with no key stored it starts
            // with the first two pairs.
            assertTrue(summary(settings, R.string.currency).startsWith("EURUSD, GBPUSD"));

            // Every currency is selected while the key is empty; unticking one stores the rest.
            click(settings, R.string.currency);
            // Tapping a label on the multi-select page toggles it; starting from all selected,
            // this removes one pair.
            click(settings, "EURUSD");
            back(settings);
            assertTrue(summary(settings, R.string.currency).startsWith("GBPUSD, USDJPY"));
            // Stored as lower-case codes joined by commas while the summary shows upper case; the
            // comma after usdjpy proves more pairs follow, and the contains check proves the
            // unticked one is gone.
            String pairs = BasePreferencesManager.getString(keys[tab] + "PAIR_LIKE", null);
            assertTrue(pairs, pairs.startsWith("gbpusd,usdjpy,") && !pairs.contains("eurusd"));

            click(settings, R.string.date_filter);
            click(settings, R.string.last_3_days);
            back(settings);
            assertEquals(settings.getString(R.string.last_3_days), summary(settings, R.string.date_filter));
            // Read with a default of -1 so that a key that was never written fails the check
            // instead of matching.
            assertEquals(DateFilterManager.INDEX_LAST_THREE_DAYS, BasePreferencesManager.getInt(keys[tab] + "DATE_INTERVAL", -1));

            // The second back press finishes the screen because it was opened from a tab.
            back(settings);
            assertTrue(settings.isFinishing());
            // Resuming the home screen is what makes the tab load its list again with the new
            // filters.
            comeBack();
            // Copies the loop counter into an effectively final local so the lambda below can use
            // it.
            int shown = tab;
            AppDriver.waitFor(() -> find(AppDriver.page(home, shown), items[shown][1]) == null);
            // The first item of each pair is the one the new filters keep, so it must still be
            // shown after the reload.
            row(AppDriver.page(home, tab), items[tab][0]);
        }

        // Ticking the last missing currency selects them all again, which means no filter.
        SettingsActivity settings = settingsOfTab(home, 0);
        click(settings, R.string.currency);
        click(settings, "EURUSD");
        // Ticking the last pair stores the empty string rather than the full list, so "every pair"
        // and "never set" share one stored form.
        assertEquals("", BasePreferencesManager.getString("ALL_ANAL_PAIR_LIKE", null));
        back(settings);

        // Reset, and the summaries stay on the defaults when the screen comes back from a picker.
        click(settings, R.string.reset_settings);
        // The reset row on a tab's page applies at once, with no confirmation dialog, unlike the
        // reset row on the settings home.
        assertEquals(0, BasePreferencesManager.getInt("ALL_ANAL_DATE_INTERVAL", -1));
        // Opening and leaving the currency page rebuilds the screen, which checks that the
        // summaries are read again from the reset values and not from the earlier choice.
        click(settings, R.string.currency);
        back(settings);
        assertEquals(settings.getString(R.string.all_time), summary(settings, R.string.date_filter));
    }

    @Test
    public void calendarPrioritiesAndCountriesAreSavedResetAndFilterTheCalendar() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = settingsOfTab(home, HomeRouterActivity.TAB_INDEX_CALENDAR);
        row(AppDriver.page(home, HomeRouterActivity.TAB_INDEX_CALENDAR), "Crude Oil Inventories");

        // The last priority left cannot be unticked.
        click(settings, R.string.priority_no_dots);
        // Priorities are stored as numbers joined by commas, with low as 1 and high as 3;
        // unticking low from "1,2,3" leaves "2,3".
        click(settings, R.string.low);
        assertEquals("2,3", BasePreferencesManager.getString("CALENDAR_PRIORITY", null));
        click(settings, R.string.medium);
        click(settings, R.string.high);
        // After medium is unticked only "3" is left, and the tap on high is ignored, so the value
        // stays "3".
        assertEquals("3", BasePreferencesManager.getString("CALENDAR_PRIORITY", null));
        back(settings);
        // The summary shows the label of each kept priority, here only high.
        assertEquals(settings.getString(R.string.high), summary(settings, R.string.priority_no_dots));

        // A region, then by hand in the country picker (the region ticked, plus one more), then all.
        click(settings, R.string.countries_settings);
        // A region row ticks all of that region's countries in one step, stored as lower-case
        // codes joined by commas.
        click(settings, R.string.all_europe);
        String europe = BasePreferencesManager.getString("CALENDAR_COUNTRIES", null);
        assertTrue(europe, europe.contains("at") && europe.contains("de") && !europe.contains("us"));
        click(settings, R.string.choose_countries);
        // The country picker is a dialog, so its rows are searched from the dialog's own window
        // and not from the activity's.
        Dialog picker = ShadowDialog.getLatestDialog();
        click(picker.getWindow().getDecorView(), settings.getString(R.string.country_us));
        // button1 is the dialog's positive button; the choice is saved only through it.
        picker.findViewById(android.R.id.button1).performClick();
        AppDriver.idleFor(100);
        String byHand = BasePreferencesManager.getString("CALENDAR_COUNTRIES", null);
        // The commas after at and de show that more codes follow them, so the region's countries
        // stayed ticked alongside the added us.
        assertTrue(byHand, byHand.contains("at,") && byHand.contains("de,") && byHand.contains("us") && !byHand.contains("jp"));
        click(settings, R.string.all_countries);
        // As with currencies, all countries is stored as the empty string.
        assertEquals("", BasePreferencesManager.getString("CALENDAR_COUNTRIES", null));
        click(settings, R.string.all_north_america);
        back(settings);
        // The summary follows list order, so North America's summary starts with the country_ca
        // label.
        assertTrue(summary(settings, R.string.countries_settings).startsWith(settings.getString(R.string.country_ca)));

        click(settings, R.string.reset_settings);
        assertEquals("1,2,3", BasePreferencesManager.getString("CALENDAR_PRIORITY", null));
        // Reset stores the same forms the pickers use for "everything": all three priorities, and
        // an empty country list.
        assertEquals("", BasePreferencesManager.getString("CALENDAR_COUNTRIES", null));
        assertEquals("Low, Medium, High", summary(settings, R.string.priority_no_dots));
        // With no countries stored the summary lists every country from the first in the list.
        assertTrue(summary(settings, R.string.countries_settings).startsWith(settings.getString(R.string.country_ae)));

        // The calendar reloads with high priority in North America only.
        click(settings, R.string.priority_no_dots);
        click(settings, R.string.low);
        click(settings, R.string.medium);
        // Three back presses in all: one leaves the priority page, one leaves the countries page,
        // and the last finishes the activity.
        back(settings);
        click(settings, R.string.countries_settings);
        click(settings, R.string.all_north_america);
        back(settings);
        back(settings);
        AppDriver.waitFor(settings::isFinishing);
        comeBack();
        View calendar = AppDriver.page(home, HomeRouterActivity.TAB_INDEX_CALENDAR);
        // After the reload only high-priority North American events remain, so the earlier row
        // must go and another event must appear while a third stays absent.
        AppDriver.waitFor(() -> find(calendar, "Crude Oil Inventories") == null);
        row(calendar, "Core CPI m/m");
        assertNull(find(calendar, "Retail Sales m/m"));
    }

    @Test
    public void holidayCountriesAreSavedAndReset() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = settingsOfTab(home, HomeRouterActivity.TAB_INDEX_HOLIDAYS);
        click(settings, R.string.countries_settings);
        click(settings, R.string.all_asia);
        // The region row stores the Asia codes in the order getAsiaLanguages returns them, joined
        // by commas with nothing around them.
        assertEquals(String.join(",", com.wellelia.main.code.data.CalendarFilterCountries.getAsiaLanguages()),
                BasePreferencesManager.getString("HOLIDAYS_COUNTRIES", null));
        back(settings);
        assertTrue(summary(settings, R.string.countries_settings).contains(settings.getString(R.string.country_cn)));

        click(settings, R.string.reset_settings);
        assertEquals("", BasePreferencesManager.getString("HOLIDAYS_COUNTRIES", null));
        // After reset the summary lists all countries again, starting with the first in the list.
        assertTrue(summary(settings, R.string.countries_settings).startsWith(settings.getString(R.string.country_ae)));
    }

    @Test
    public void converterCurrenciesAreSavedResetAndFilterTheRates() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = settingsOfTab(home, HomeRouterActivity.TAB_INDEX_CONVERTER);
        View converter = AppDriver.page(home, HomeRouterActivity.TAB_INDEX_CONVERTER);
        // Waits for a rate that the filter will remove, so its later absence proves the reload.
        row(converter, "0.86");

        click(settings, R.string.currency_filter);
        click(settings, "USD");
        click(settings, "EUR");
        // Converter codes are stored in upper case, unlike the analytics pairs; unticking the
        // first two leaves the rest in list order.
        assertTrue(BasePreferencesManager.getString("CONVERTER_CURRENCIES", null).startsWith("GBP,JPY,"));
        back(settings);
        // The summary joins labels with a comma and a space, while the stored value uses a bare
        // comma.
        assertTrue(summary(settings, R.string.currency_filter).startsWith("GBP, JPY"));
        click(settings, R.string.reset_settings);
        assertEquals("", BasePreferencesManager.getString("CONVERTER_CURRENCIES", null));
        // With the empty key the summary falls back to every currency in list order.
        assertTrue(summary(settings, R.string.currency_filter).startsWith("USD, EUR"));

        // The converter reloads without the euro.
        click(settings, R.string.currency_filter);
        click(settings, "EUR");
        back(settings);
        back(settings);
        AppDriver.waitFor(settings::isFinishing);
        comeBack();
        // Unticking only EUR removes the 0.86 rate after the reload while the 155.42 rate stays.
        AppDriver.waitFor(() -> find(converter, "0.86") == null);
        row(converter, "155.42");
    }

    @Test
    public void dividendsCustomIntervalFromDatePickersIsSavedResetAndFiltersTheDividends() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = settingsOfTab(home, HomeRouterActivity.TAB_INDEX_DIVIDENDS);
        View dividends = AppDriver.page(home, HomeRouterActivity.TAB_INDEX_DIVIDENDS);
        row(dividends, "Alpine Rail");
        // Four days back, used as both ends, so the custom interval covers exactly one day and
        // excludes today.
        LocalDate day = LocalDate.now().minusDays(4);

        click(settings, R.string.date_filter);
        click(settings, R.string.time_interval);
        pickDate(settings, R.string.date_from, day);
        pickDate(settings, R.string.date_to, day);
        // The picked date appears somewhere in the settings window in ISO form, which is also the
        // stored form checked below.
        row(settings.getWindow().getDecorView(), day.toString());
        // Picking both ends switches the index to the custom interval and stores both dates as ISO
        // text.
        assertEquals(DateFilterManager.INDEX_INTERVAL, BasePreferencesManager.getInt("DIVIDENDS_DATE_INTERVAL", -1));
        assertEquals(day.toString(), BasePreferencesManager.getString("DIVIDENDS_DATE_FROM", null));
        assertEquals(day.toString(), BasePreferencesManager.getString("DIVIDENDS_DATE_TO", null));
        back(settings);
        assertEquals(settings.getString(R.string.time_interval), summary(settings, R.string.date_filter));

        click(settings, R.string.reset_settings);
        assertEquals(0, BasePreferencesManager.getInt("DIVIDENDS_DATE_INTERVAL", -1));
        // Reset stores "--" in the from key rather than clearing it; the to key is not asserted
        // here.
        assertEquals("--", BasePreferencesManager.getString("DIVIDENDS_DATE_FROM", null));
        assertEquals(settings.getString(R.string.all_time), summary(settings, R.string.date_filter));

        click(settings, R.string.date_filter);
        click(settings, R.string.time_interval);
        pickDate(settings, R.string.date_from, day);
        pickDate(settings, R.string.date_to, day);
        back(settings);
        back(settings);
        AppDriver.waitFor(settings::isFinishing);
        comeBack();
        // With the one-day interval the dividend shown first drops out and only a dividend on that
        // day stays.
        AppDriver.waitFor(() -> find(dividends, "Alpine Rail") == null);
        row(dividends, "Sakura Motors");
    }

    @Test
    public void notificationSwitchesAndCalendarIntervalAreSavedResetAndFollowTheSystemSwitch() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = (SettingsActivity) drawer(home, R.string.settings);
        // The notifications page is reached from the settings home, not from a tab.
        click(settings, R.string.notifications);

        // The topic calls fail here (no Play services); the switches still change and save.
        click(settings, R.string.tech_analysis);
        click(settings, R.string.additional_events);
        // Each boolean is read with the default opposite to the expected value, so a key that was
        // never written fails the check.
        assertTrue(BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", false));
        assertTrue(BasePreferencesManager.getBoolean("EVENT_NOTIFICATIONS", false));
        click(settings, R.string.tech_analysis);
        assertFalse(BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", true));
        // The tech switch is now off while the events switch stays on, proving each switch saves
        // its own key.
        assertFalse(checked(settings, R.string.tech_analysis));
        assertTrue(checked(settings, R.string.additional_events));

        // The label of the 20-minute choice is built from the same format string the page uses, so
        // the click below can find it by text.
        String twenty = settings.getString(R.string.notify_before, "20");
        click(settings, R.string.calendar);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), twenty);
        // The chosen interval is stored as minutes with an m suffix, here "20m".
        assertEquals("20m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", null));
        assertEquals(twenty, summary(settings, R.string.calendar));

        click(settings, R.string.reset_settings);
        assertFalse(BasePreferencesManager.getBoolean("EVENT_NOTIFICATIONS", true));
        assertFalse(checked(settings, R.string.additional_events));
        // Reset turns every switch off and stores "0m", whose summary is the notify_dont label.
        assertEquals("0m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", null));
        assertEquals(settings.getString(R.string.notify_dont), summary(settings, R.string.calendar));

        // Notifications turned off on the device show on the rows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        back(settings);
        click(settings, R.string.notifications);
        String off = settings.getString(R.string.system_notification_disabled_by_system);
        // Polled through shownSummary, which returns the empty string while the row is missing, so
        // the wait doesn't throw before the page is built.
        AppDriver.waitFor(() -> shownSummary(settings, R.string.tech_analysis).equals(off));
        assertEquals(off, summary(settings, R.string.calendar));
        // With notifications off on the device the row is shown but can't be tapped.
        assertFalse(row(settings, R.string.tech_analysis).isEnabled());
    }

    @Test
    public void metaTraderServerIsPickedInSettingsAndReturnedToTheMetaTraderButton() throws Exception {
        PackageInfo metaTrader = new PackageInfo();
        metaTrader.packageName = "net.metaquotes.metatrader4";
        // Installing a package with this name makes the servers row appear on the settings home.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(metaTrader);
        HomeRouterActivity home = home();

        // From settings home the pick is saved and the list stays.
        SettingsActivity settings = (SettingsActivity) drawer(home, R.string.settings);
        click(settings, R.string.metarrader_servers);
        click(settings, "Real-Server-1");
        assertEquals("Real-Server-1", BasePreferencesManager.getString("METATRADER_SERVER", null));
        // Picked from the settings home, the list stays open, so the activity is finished by hand.
        assertFalse(settings.isFinishing());
        settings.finish();

        // Without a saved server the button opens the list, and the pick goes back to the chart.
        BasePreferencesManager.setString("METATRADER_SERVER", "");
        click(AppDriver.page(home, 0), "EUR/USD holds its range ahead of the central bank minutes");
        Activity detail = AppDriver.follow();
        click(detail, R.string.view_in_metatrader4);
        // The request is peeked before follow() so the same intent can be passed back in
        // receiveResult below.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        settings = (SettingsActivity) AppDriver.follow();
        assertEquals(10, request.getIntExtra("target", 0));
        click(settings, "Real-Server-2");
        // Opened for a result, a pick finishes the screen at once and saves the server as well.
        assertTrue(settings.isFinishing());
        assertEquals("Real-Server-2", BasePreferencesManager.getString("METATRADER_SERVER", null));
        // Robolectric doesn't deliver results by itself, so the finished screen's result code and
        // intent are handed to the detail here.
        shadowOf(detail).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The detail then opens a view intent whose URI carries the pair of the opened item and
        // the picked server.
        assertEquals("metatrader4://chart/EURUSD/?server=Real-Server-2",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // A single server is picked at once.
        Path data = Files.createTempDirectory("stub-data");
        // Copies every file of stubs/backend/data into a fresh temporary directory, then
        // overwrites licenseservers.json there with a list of one server.
        for (File file : new File("stubs/backend/data").listFiles()) Files.copy(file.toPath(), data.resolve(file.getName()));
        Files.write(data.resolve("licenseservers.json"), "{\"items\": [{\"id\": \"9\", \"name\": \"Only-Server\", \"description\": \"The one\"}]}".getBytes());
        // Points the stub.data property at the copy; the assertions below rely on the one-server
        // list in it.
        System.setProperty("stub.data", data.toString());
        try {
            BasePreferencesManager.setString("METATRADER_SERVER", "");
            click(detail, R.string.view_in_metatrader4);
            // With one server there is nothing to choose, so the screen is expected to pick it and
            // finish without a tap.
            SettingsActivity single = (SettingsActivity) AppDriver.follow();
            AppDriver.waitFor(single::isFinishing);
            assertEquals("Only-Server", shadowOf(single).getResultIntent().getStringExtra("picked_server"));
            assertEquals("Only-Server", BasePreferencesManager.getString("METATRADER_SERVER", null));
        } finally {
            // Cleared in finally so later tests don't see the one-server copy, even when an
            // assertion above fails.
            System.clearProperty("stub.data");
        }
    }

    @Test
    public void articleFontSizeFromTheDialogIsUsedByAnalyticsAndStrategyTexts() throws Exception {
        HomeRouterActivity home = home();
        SettingsActivity settings = (SettingsActivity) drawer(home, R.string.settings);
        click(settings, R.string.font_size);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker size = dialog.findViewById(R.id.textSizePickerView);
        // The picker opens on 14, the value reset restores, with a range of 12 to 17.
        assertEquals(14, size.getValue());
        assertEquals(12, size.getMinValue());
        assertEquals(17, size.getMaxValue());
        size.setValue(16);
        dialog.findViewById(R.id.okButtonView).performClick();
        // OK saves the picked size at once.
        assertEquals(16, BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 0));

        // Close keeps the saved size.
        click(settings, R.string.font_size);
        dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.textSizePickerView)).setValue(13);
        // Close dismisses without saving, so the 13 set above is dropped and 16 stays.
        dialog.findViewById(R.id.closeButtonView).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(16, BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 0));
        settings.finish();

        click(AppDriver.page(home, 0), "EUR/USD holds its range ahead of the central bank minutes");
        // textSp divides pixels by scaledDensity; at the xxhdpi qualifier of this class the
        // density is 3, so 16 sp is 48 px and 48 / 3 gives back 16.
        assertEquals(16, textSp(AppDriver.follow(), "EUR/USD trades below the previous close."), 0.01);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(HomeRouterActivity.TAB_INDEX_STRATEGIES, false);
        click(AppDriver.page(home, HomeRouterActivity.TAB_INDEX_STRATEGIES), "Trend rider 1");
        // The strategy detail reads the same saved size as the analytics detail.
        assertEquals(16, textSp(AppDriver.follow(), "Enter when MACD confirms the direction."), 0.01);
    }

    @Test
    public void resetAllRestoresEverySettingOnlyWhenConfirmed() throws Exception {
        HomeRouterActivity home = home();
        // Every string key below is set to a value no default has, so the reset must visibly
        // change each one.
        String[] strings = {"ALL_ANAL_PAIR_LIKE", "TECH_ANAL_PAIR_LIKE", "FUND_ANAL_PAIR_LIKE", "VIDEO_ANAL_PAIR_LIKE",
                "CALENDAR_COUNTRIES", "HOLIDAYS_COUNTRIES", "CONVERTER_CURRENCIES", "METATRADER_SERVER"};
        String[] intervals = {"ALL_ANAL_", "TECH_ANAL_", "FUND_ANAL_", "VIDEO_ANAL_", "DIVIDENDS_"};
        for (String key : strings) BasePreferencesManager.setString(key, "x");
        for (String key : intervals) {
            // Index 4 is the custom interval that the date test above also uses, and a from date
            // goes with it.
            BasePreferencesManager.setInt(key + "DATE_INTERVAL", 4);
            BasePreferencesManager.setString(key + "DATE_FROM", "2020-01-01");
        }
        BasePreferencesManager.setString("CALENDAR_PRIORITY", "3");
        BasePreferencesManager.setBoolean("FUND_NOTIFICATIONS", true);
        BasePreferencesManager.setString("CALENDAR_NOTIFICATIONS_INTERVAL", "5m");
        BasePreferencesManager.setInt("ARTICLES_FONT_SIZE", 17);

        SettingsActivity settings = (SettingsActivity) drawer(home, R.string.settings);
        click(settings, R.string.reset_settings);
        // Cancel must leave everything alone; the font size serves as the sample key.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButtonView).performClick();
        assertEquals(17, BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 0));

        click(settings, R.string.reset_settings);
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonView).performClick();
        // Confirming shows a toast, then every key is back to its default: empty strings, index 0
        // with "--", all priorities, switches off, "0m" and size 14.
        assertEquals(settings.getString(R.string.settings_has_been_reset), ShadowToast.getTextOfLatestToast());
        for (String key : strings) assertEquals(key, "", BasePreferencesManager.getString(key, null));
        for (String key : intervals) {
            assertEquals(key, 0, BasePreferencesManager.getInt(key + "DATE_INTERVAL", -1));
            assertEquals(key, "--", BasePreferencesManager.getString(key + "DATE_FROM", null));
        }
        assertEquals("1,2,3", BasePreferencesManager.getString("CALENDAR_PRIORITY", null));
        assertFalse(BasePreferencesManager.getBoolean("FUND_NOTIFICATIONS", true));
        assertEquals("0m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", null));
        assertEquals(14, BasePreferencesManager.getInt("ARTICLES_FONT_SIZE", 0));
    }

    @Test
    public void aboutShowsVersionBuildAndCopyrightAndOpensEachLinkAsItsTypeSays() throws Exception {
        HomeRouterActivity home = home();
        Activity about = drawer(home, R.string.about_app);
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("Version 1.0 ("));
        assertEquals("Build 1", ((TextView) about.findViewById(R.id.build)).getText().toString());
        assertEquals("© 2026" + System.lineSeparator() + "All rights reserved", ((TextView) about.findViewById(R.id.copyright)).getText().toString());

        String[][] links = {{"Website", "https://broker.example/"}, {"Terms of use", "https://broker.example/terms/"},
                {"More apps", "market://dev?id=wellelia"}, {"Support", "https://broker.example/support/"}};
        for (String[] link : links) {
            click(about, link[0]);
            // The link may be resolved before it is opened, so the test polls until a start is
            // recorded.
            AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Each row must open a plain view intent with the link as its data, including the
            // store link that isn't a web address.
            assertEquals(link[0], Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link[0], link[1], opened.getDataString());
        }

        // The support link takes the domain of the app's language.
        String lang = LangUtilities.getLang();
        try {
            // The language is switched and restored in finally so later tests keep the one they
            // started with.
            LangUtilities.setLang("ru");
            // The placeholder host in the template is replaced by the support domain of the
            // current language; blockingGet waits for the asynchronous result.
            assertEquals("https://ru.broker.example/support/", LFSmartUrlUtils.getUrl("https://@SUPPORT@/support/").blockingGet());
        } finally {
            LangUtilities.setLang(lang);
        }
    }

    @Test
    public void dateIntervalsCountTodayAndReadTheSavedDates() {
        LocalDate today = LocalDate.now();
        // Index to expected from and to dates: index 0 spans a year back to a week ahead; 1 is
        // today only; 2 counts today among its three days, so it starts two days back; 3 starts
        // six days back for seven days; the unknown 9 falls back to the same span as 0.
        Object[][] cases = {{0, today.minusYears(1), today.plusDays(7)}, {1, today, today}, {2, today.minusDays(2), today},
                {3, today.minusDays(6), today}, {9, today.minusYears(1), today.plusDays(7)}};
        for (Object[] c : cases) {
            BasePreferencesManager.setInt("DIVIDENDS_DATE_INTERVAL", (int) c[0]);
            // The three-argument form adds times to the dates, midnight on the start and the last
            // second on the end.
            DateIntervalElement withTime = DateFilterManager.getDateInterval("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO");
            assertEquals("index " + c[0], c[1] + " 00:00:00", withTime.getFrom());
            assertEquals("index " + c[0], c[2] + " 23:59:59", withTime.getTo());
        }
        BasePreferencesManager.setInt("DIVIDENDS_DATE_INTERVAL", 4);
        BasePreferencesManager.setString("DIVIDENDS_DATE_FROM", "2026-01-02");
        BasePreferencesManager.setString("DIVIDENDS_DATE_TO", "2026-01-05");
        // The form with false returns the saved dates as they are, with no times, along with the
        // index.
        DateIntervalElement custom = DateFilterManager.getDateInterval("DIVIDENDS_DATE_INTERVAL", "DIVIDENDS_DATE_FROM", "DIVIDENDS_DATE_TO", false);
        assertEquals(4, custom.getIndex());
        assertEquals("2026-01-02", custom.getFrom());
        assertEquals("2026-01-05", custom.getTo());
        // An unknown index takes the all_time title, matching the fallback span above.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.all_time), DateFilterManager.getTitleByIndex(9));
    }

    @Test
    public void summariesListTheChosenLabelsInListOrderUpToTen() {
        LinkedHashMap<String, String> items = new LinkedHashMap<>();
        for (int i = 1; i <= 12; i++) items.put("k" + i, "V" + i);
        // An empty chosen array means every entry; the list stops after ten labels and ends in
        // three dots.
        assertEquals("V1, V2, V3, V4, V5, V6, V7, V8, V9, V10...", Helper.buildSubtitle(new String[0], items));
        // Order follows the map and not the chosen array, so k2 comes before k11, and a key
        // missing from the map is skipped.
        assertEquals("V2, V11", Helper.buildSubtitle(new String[]{"k11", "k2", "gone"}, items));
    }

    // Helpers ------------------------------------------------------------------------------------

    /** Logs in through the form and keeps the home screen's controller, to take it back to front. */
    private HomeRouterActivity home() throws Exception {
        // Stores the controller in the field for comeBack() and returns its activity.
        home = AppDriver.home();
        return home.get();
    }

    private static SettingsActivity settingsOfTab(HomeRouterActivity home, int tab) throws Exception {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        AppDriver.idleFor(100);
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        return (SettingsActivity) AppDriver.follow();
    }

    /** Taps the drawer item with the title and follows the screen it opens. */
    private static Activity drawer(HomeRouterActivity home, int title) throws Exception {
        // AppDriver.drawer takes the resource entry name of the title rather than its text.
        AppDriver.drawer(home, home.getResources().getResourceEntryName(title));
        return AppDriver.follow();
    }

    /** Pauses and resumes the home screen, as when the settings screen on top of it closes. */
    private void comeBack() throws Exception {
        // A pause followed by a resume on the kept controller, then a short idle for the reload to
        // start.
        home.pause().resume();
        AppDriver.idleFor(100);
    }

    private static void back(SettingsActivity settings) throws Exception {
        // Goes through the activity's back handling, so a page on top is popped before the
        // activity itself finishes.
        settings.onBackPressed();
        AppDriver.idleFor(200);
    }

    /** The titles of the settings rows in list order, each category before its rows. */
    private static List<String> titles(PreferenceGroup group) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Rows without a title add nothing, and a group's own title goes in before those of
            // its rows.
            if (preference.getTitle() != null) titles.add(preference.getTitle().toString());
            if (preference instanceof PreferenceGroup) titles.addAll(titles((PreferenceGroup) preference));
        }
        return titles;
    }

    private static boolean resumed(SettingsActivity settings, String tag) {
        Fragment fragment = settings.getSupportFragmentManager().findFragmentByTag(tag);
        // Also requires the page's view to be shown, so a page that is resumed but not yet visible
        // doesn't count.
        return fragment != null && fragment.isResumed() && fragment.getView() != null && fragment.getView().isShown();
    }

    private static void pickDate(SettingsActivity settings, int field, LocalDate date) throws Exception {
        click(settings, field);
        // The date picker is a fragment found by its tag, since it is not a row of the settings
        // list.
        DatePickerDialog picker = (DatePickerDialog) settings.getSupportFragmentManager().findFragmentByTag("SettingsDatePickerDialog");
        // The picker counts months from 0, hence the minus one: a date in March is passed as month
        // 2.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The date is applied only when the picker's OK button is pressed.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        AppDriver.idleFor(100);
    }

    private static String summary(Activity activity, int title) throws Exception {
        // Settles first so the summary isn't read from the page that is sliding out.
        settle(activity);
        return shownSummary(activity, title);
    }

    private static String shownSummary(Activity activity, int title) {
        View row = find(activity.getWindow().getDecorView(), activity.getString(title));
        // Returns the empty string when the row isn't found, so callers can poll it without a null
        // check.
        return row == null ? "" : ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
    }

    private static boolean checked(Activity activity, int title) throws Exception {
        // Looks for the Checkable with the android.R.id.checkbox id inside the row.
        return ((android.widget.Checkable) row(activity, title).findViewById(android.R.id.checkbox)).isChecked();
    }

    private static float textSp(Activity activity, String text) throws Exception {
        // A one-slot array lets the polling lambda keep the view it found.
        TextView[] view = new TextView[1];
        AppDriver.waitFor(() -> (view[0] = AppDriver.find(activity.getWindow().getDecorView(), TextView.class, text)) != null);
        // Converts pixels back to sp through scaledDensity, so the result follows the device's
        // font scale.
        return view[0].getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity;
    }

    private static View row(Activity activity, int text) throws Exception {
        return row(activity.getWindow().getDecorView(), activity.getString(text));
    }

    /** The tappable row showing the text, scrolling the list under root until it shows. */
    private static View row(View root, String text) throws Exception {
        // Holder for the view found, written by the lambda on each poll.
        View[] found = new View[1];
        try {
            AppDriver.waitFor(() -> {
                found[0] = find(root, text);
                // Only when the text is missing is the first shown list looked up and scrolled.
                RecyclerView list = found[0] == null ? list(root) : null;
                // Scrolls half a screen at a time so no row is skipped; once at the end it jumps
                // back to the top, so repeated polls cycle through the whole list.
                if (list != null && list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
                else if (list != null) list.scrollToPosition(0);
                return found[0] != null;
            });
        } catch (AssertionError e) {
            // On a timeout the error lists every text under root, marking hidden ones, so the
            // failure shows what was on screen.
            throw new AssertionError("no " + text + " in " + dump(root));
        }
        return found[0];
    }

    private static String dump(View root) {
        StringBuilder sb = new StringBuilder();
        // Brackets each text and tags it -hidden when it isn't shown, then recurses into the
        // children.
        if (root instanceof TextView) sb.append("[").append(((TextView) root).getText()).append(root.isShown() ? "" : "-hidden").append("] ");
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) sb.append(dump(((ViewGroup) root).getChildAt(i)));
        return sb.toString();
    }

    private static void click(Activity activity, int text) throws Exception {
        click(activity, activity.getString(text));
    }

    private static void click(Activity activity, String text) throws Exception {
        // Waits for any slide to end so the tap lands on the page that stays.
        settle(activity);
        click(activity.getWindow().getDecorView(), text);
    }

    /** Waits for the settings screens to end their slide, so a row of the screen leaving isn't taken. */
    private static void settle(Activity activity) throws Exception {
        // Only the settings screens have this box; for other activities the wait is skipped.
        ViewGroup box = activity.findViewById(R.id.contentBox);
        // While a page slides in, both pages sit in the box, so one child means the slide is over.
        if (box != null) AppDriver.waitFor(() -> box.getChildCount() == 1);
    }

    private static void click(View root, String text) throws Exception {
        // Clicks the found row and idles briefly so the click's effects run before the next step.
        row(root, text).performClick();
        AppDriver.idleFor(100);
    }

    /** The list item or tappable view holding a shown text view with the text, or null. */
    private static View find(View root, String text) {
        // Matches only a shown text view whose whole text equals the given text, so partial or
        // hidden text never counts.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            // Climbs from the text view to the first ancestor that is a list item or is clickable;
            // if none, returns null.
            for (View view = root; view.getParent() instanceof View; view = (View) view.getParent()) {
                if (view.getParent() instanceof RecyclerView || view.isClickable()) return view;
            }
            return null;
        }
        // Depth-first through the children, returning the first match in layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static RecyclerView list(View root) {
        // The first shown RecyclerView in depth-first order; hidden lists are skipped so another
        // page's list isn't scrolled.
        if (root instanceof RecyclerView && root.isShown()) return (RecyclerView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
