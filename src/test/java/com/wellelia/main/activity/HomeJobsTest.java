/*
 * Drives the home screen under Robolectric on a fixed 360x640dp xxhdpi screen. Each test resets
 * shared state through AppDriver and opens a fresh home activity. It then acts through tabs,
 * toolbar items, drawer entries and dialogs, and checks what the pages show, which intents were
 * started and which preferences were stored. Page content comes from BackendServer. A status set
 * with setStatus stays in force for every later request of the same test, so a test sets it just
 * before the action that should fail. The private helpers below find sub-page fragments, toolbar
 * items, picker rows and the next started intent.
 */
package com.wellelia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsService;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.utils.AppConfig;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The home screen from the app's start: its tabs, toolbar, drawer, dialogs, web, multi-page,
 * "More" and no-access pages, and leaving it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeJobsTest {
    /**
     * Pager positions of the web, multi-page and no-access tabs. Tests using them depend on
     * AppConfig's content pages keeping this order, and on there being at least 17 of them.
     */
    private static final int WEB = 14, MULTI = 15, NO_ACCESS = 16;
    @Before
    public void setUp() {
        AppDriver.reset();
    }

    /**
     * Covers several rules: tabs match the content pages one to one, a page loaded once is kept
     * when its tab is left and re-entered, tapping the selected tab first scrolls its list to the
     * top and reloads it only on the next tap, and the no-access page shows its message.
     */
    @Test
    public void tabsShowEveryPageLoadOnceAndTitleTapScrollsThenReloads() throws Exception {
        HomeRouterActivity home = home();
        TabLayout tabs = home.findViewById(R.id.tabs);
        ContentPageItem[] pages = AppConfig.instance().getContentPages();
        // Count and titles are compared position by position, so a reordered config fails here as
        // well as a missing page.
        assertEquals(pages.length, tabs.getTabCount());
        for (int i = 0; i < pages.length; i++)
            assertEquals(home.getString(pages[i].getTitleResId()), tabs.getTabAt(i).getText().toString());

        AppDriver.tab(home, 1);
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 1), "Gold: sellers target the lower band"));
        // From here every request answers 500. The gold headline still shows after leaving tab 1
        // and coming back, which proves the switch reused the first load instead of fetching
        // again.
        BackendServer.setStatus(500);
        AppDriver.tab(home, 0);
        AppDriver.tab(home, 1);
        assertTrue(AppDriver.shows(AppDriver.page(home, 1), "Gold: sellers target the lower band"));

        RecyclerView list = AppDriver.page(home, 1).findViewById(R.id.analRecyclerView);
        // Scrolling 2000 px moves the list off the top, so the next tap on the already selected
        // tab only brings the offset back to 0.
        list.scrollBy(0, 2000);
        assertTrue(list.computeVerticalScrollOffset() > 0);
        AppDriver.tab(home, 1);
        assertEquals(0, list.computeVerticalScrollOffset());
        // With the list already at the top, a further tap reloads. Because the server still
        // answers 500, the page ends on its network error layout.
        AppDriver.tab(home, 1);
        AppDriver.waitFor(() -> AppDriver.page(home, 1).findViewById(R.id.network_error_layout).isShown());

        AppDriver.tab(home, NO_ACCESS);
        assertTrue(AppDriver.shows(AppDriver.page(home, NO_ACCESS), home.getString(R.string.no_access)));
    }

    /**
     * The settings item passes a "target" that depends on the tab: 1 on tab 0 and 5 on tab 6. On
     * tab 4 the signals page hides settings and shows update and change-view instead.
     */
    @Test
    public void toolbarItemsFollowTheCurrentTab() throws Exception {
        HomeRouterActivity home = home();
        assertTrue(menu(home, R.id.menu_settings).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        assertEquals(1, started(SettingsActivity.class).getIntExtra("target", 0));
        AppDriver.tab(home, 6);
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        assertEquals(5, started(SettingsActivity.class).getIntExtra("target", 0));

        AppDriver.tab(home, 4);
        assertFalse(menu(home, R.id.menu_settings).isVisible());
        assertTrue(menu(home, R.id.menu_update).isVisible() && menu(home, R.id.menu_change_view).isVisible());
        // Clicking the hidden settings item on tab 4 must start no activity.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View signals = AppDriver.page(home, 4);
        AppDriver.waitFor(() -> signals.findViewById(R.id.timeframeButton).isShown());
        // Each change-view click flips SIGNALS_CLASSIC_VIEW. The first click sets true and hides
        // the timeframe button. The second is read back with default true, which proves false was
        // written rather than the key removed.
        shadowOf(home).clickMenuItem(R.id.menu_change_view);
        assertTrue(BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false));
        assertFalse(signals.findViewById(R.id.timeframeButton).isShown());
        shadowOf(home).clickMenuItem(R.id.menu_change_view);
        assertFalse(BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", true));

        BackendServer.setStatus(500);
        // Update reloads the signals page. Under status 500 that reload ends on the page's network
        // error layout.
        shadowOf(home).clickMenuItem(R.id.menu_update);
        AppDriver.waitFor(() -> signals.findViewById(R.id.network_error_layout).isShown());
    }

    /**
     * Each drawer picker closes the drawer, stores the choice, and reloads tab 0 in the new
     * language or time zone.
     */
    @Test
    public void drawerPickersChangeLanguageAndTimeZoneAndReload() throws Exception {
        HomeRouterActivity home = home();
        // "10:21" is what tab 0 shows before any zone is picked; the later zone pick must change
        // it to "10:00".
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 0), "10:21"));

        AppDriver.drawer(home, "languages");
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // Row 1 of the language picker stores "ru", and the first page reloads with the Russian
        // headline.
        pick(1);
        assertEquals("ru", BasePreferencesManager.getString("LANG_VALUE", ""));
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 0), "EUR/USD держится в диапазоне перед протоколом центробанка"));

        AppDriver.drawer(home, "timezone");
        // Row 18 of the time-zone picker stores the offset as the string "180", and the reloaded
        // page then shows 10:00.
        pick(18);
        assertEquals("180", BasePreferencesManager.getString("TIMEZONE_VALUE", ""));
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 0), "10:00"));
    }

    /**
     * Night mode recreates home on the same tab and sub-page. Switching back from tab 0 lands on
     * tab 0 in day mode.
     */
    @Test
    public void drawerNightModeRestartsHomeOnTheSameTabAndSubPageAndPagesOpen() throws Exception {
        HomeRouterActivity home = home();
        // started() consumes each queued intent in turn, so every drawer entry is checked against
        // the activity it alone started.
        AppDriver.drawer(home, "settings");
        started(SettingsActivity.class);
        AppDriver.drawer(home, "about_app");
        started(AboutActivity.class);
        // The multi-page entry is found by its page title string, not a key, and moves the pager
        // to MULTI instead of starting an activity.
        AppDriver.drawer(home, home.getString(R.string.page_multi));
        assertEquals(MULTI, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        AppDriver.waitFor(() -> subPage(home, 1) != null);
        ((ViewGroup) AppDriver.page(home, MULTI).findViewById(R.id.bottomNavigationView)).getChildAt(1).performClick();

        AppDriver.drawer(home, "day_night");
        assertTrue(BasePreferencesManager.getBoolean("NIGHT_MODE", false));
        // Toggling night mode finishes this instance. AppDriver.follow then yields the recreated
        // home, which the rest of the test uses.
        assertTrue(home.isFinishing());
        HomeRouterActivity night = AppDriver.follow(HomeRouterActivity.class).get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, night.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(MULTI, ((ViewPager) night.findViewById(R.id.viewpager)).getCurrentItem());
        // Sub-page 1, chosen before the restart, must be shown again in the new instance.
        AppDriver.waitFor(() -> subPage(night, 1) != null && subPage(night, 1).isShown());

        AppDriver.tab(night, 0);
        AppDriver.drawer(night, "day_night");
        assertFalse(BasePreferencesManager.getBoolean("NIGHT_MODE", true));
        HomeRouterActivity day = AppDriver.follow(HomeRouterActivity.class).get();
        assertEquals(Configuration.UI_MODE_NIGHT_NO, day.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(0, ((ViewPager) day.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /**
     * Each drawer link starts an ACTION_VIEW intent with its URL. With a custom-tabs service
     * installed, support opens in that package with a localized host. Log out asks first.
     */
    @Test
    public void drawerLinksOpenTheirTargetsAndLogOutAsks() throws Exception {
        HomeRouterActivity home = home();
        AppDriver.drawer(home, "link_site");
        assertEquals("https://broker.example/", view().getDataString());
        AppDriver.drawer(home, "link_education");
        assertEquals("https://broker.example/education/", view().getDataString());
        AppDriver.drawer(home, "link_store");
        assertEquals("market://details?id=com.wellelia.main", view().getDataString());
        AppDriver.drawer(home, "link_developer");
        assertEquals("market://dev?id=wellelia", view().getDataString());
        AppDriver.drawer(home, "link_support");
        // The support link's intent is queued later than the others, so the test waits for it
        // before reading it.
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals("https://broker.example/support/", view().getDataString());

        // Registers a package with a service answering the custom-tabs connection action. The
        // support intent then names that package, and with language "ru" its host gains the "ru."
        // prefix.
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(home.getPackageManager()).installPackage(chrome);
        ComponentName service = new ComponentName("com.android.chrome", "CustomTabs");
        shadowOf(home.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(home.getPackageManager()).addIntentFilterForService(service, new IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION));
        LangUtilities.setLang("ru");
        AppDriver.drawer(home, "link_support");
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent tab = view();
        assertEquals("https://ru.broker.example/support/", tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());

        // Log out shows a confirmation dialog with go_out_confirm instead of leaving at once.
        AppDriver.drawer(home, "go_out");
        assertTrue(AppDriver.shows(AppDriver.dialog().getWindow().getDecorView(), home.getString(R.string.go_out_confirm)));
    }

    /**
     * On first launch the subscriptions dialog saves its switches, and a second launch asks no
     * more.
     */
    @Test
    public void firstLaunchAsksForSubscriptionsOnceAndSavesTheSwitches() throws Exception {
        BasePreferencesManager.setBoolean("FIRST_LAUNCH_CONDITION", true);
        BasePreferencesManager.setBoolean("FUND_NOTIFICATIONS", false);
        home();
        Dialog dialog = AppDriver.dialog();
        // Clicking the switch's mainView flips fund notifications on. Tech is never touched, and
        // reading it with default true proves false was stored.
        dialog.findViewById(R.id.fundNotifSwitchView).findViewById(R.id.mainView).performClick();
        dialog.findViewById(R.id.okButtonView).performClick();
        assertTrue(BasePreferencesManager.getBoolean("FUND_NOTIFICATIONS", false));
        assertFalse(BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", true));
        assertFalse(dialog.isShowing());

        // Clearing the recorded dialogs means getLatestDialog can only see one from the second
        // launch. Idling 2500 ms gives a delayed dialog time to appear.
        ShadowDialog.reset();
        home();
        AppDriver.idleFor(2500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A language and a time zone changed on the device while home was stopped are offered in turn,
     * language first, on return.
     */
    @Test
    public void deviceLanguageAndTimeZoneChangedWhileAwayAreOfferedAndApplied() throws Exception {
        ActivityController<HomeRouterActivity> controller = AppDriver.home();
        HomeRouterActivity home = controller.get();
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 0), "10:21"));
        // Pausing and stopping, then restarting and resuming the same controller, matches leaving
        // and returning. The defaults change in between.
        controller.pause().stop();
        Locale.setDefault(new Locale("ru"));
        // GMT+03:00 is 180 minutes, the value the time dialog's OK must store.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        controller.restart().resume();

        assertTrue(AppDriver.shows(AppDriver.dialog().getWindow().getDecorView(), home.getString(R.string.system_language_has_been_changed)));
        AppDriver.dialog().findViewById(R.id.okButtonView).performClick();
        assertEquals("ru", BasePreferencesManager.getString("LANG_VALUE", ""));
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 0), "EUR/USD держится в диапазоне перед протоколом центробанка"));
        // The time dialog appears only after the language reload, so the test waits on the latest
        // recorded dialog rather than the first one.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.system_time_has_been_changed)));
        ShadowDialog.getLatestDialog().findViewById(R.id.okButtonView).performClick();
        assertEquals("180", BasePreferencesManager.getString("TIMEZONE_VALUE", ""));
        AppDriver.waitFor(() -> AppDriver.shows(AppDriver.page(home, 0), "10:00"));
    }

    /**
     * The web tab loads its URL behind a loading bar, shows an error layout when the page fails,
     * and reloads from that layout or from the update item.
     */
    @Test
    public void webTabLoadsItsUrlWithLoadingAndErrorViews() throws Exception {
        HomeRouterActivity home = home();
        AppDriver.tab(home, WEB);
        View web = AppDriver.page(home, WEB);
        WebView webView = (WebView) ((ViewGroup) web.findViewById(R.id.webViewWrapper)).getChildAt(0);
        assertEquals("https://broker.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(web.findViewById(R.id.loadingBar).isShown());

        // Robolectric does not fetch web pages, so the test calls the client's callbacks itself.
        // Finishing the main URL swaps the loading bar for the wrapper.
        webView.getWebViewClient().onPageFinished(webView, "https://broker.example/");
        assertTrue(web.findViewById(R.id.webViewWrapper).isShown());
        assertTrue(menu(home, R.id.menu_update).isVisible());
        shadowOf(home).clickMenuItem(R.id.menu_update);
        assertTrue(web.findViewById(R.id.loadingBar).isShown());

        // Error code -2 on the main URL shows the error layout. Its reload button loads the same
        // URL again behind the loading bar.
        webView.getWebViewClient().onReceivedError(webView, -2, "unreachable", "https://broker.example/");
        assertTrue(web.findViewById(R.id.network_error_layout).isShown());
        web.findViewById(R.id.reload_network_button).performClick();
        assertEquals("https://broker.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(web.findViewById(R.id.loadingBar).isShown());

        // A script that fails to load leaves the page loading, and the page shows when it finishes.
        webView.getWebViewClient().onReceivedError(webView, -2, "unreachable", "https://broker.example/app.js");
        webView.getWebViewClient().onPageFinished(webView, "https://broker.example/");
        assertTrue(web.findViewById(R.id.webViewWrapper).isShown());
    }

    /**
     * The multi-page tab switches sub-pages from its bottom bar. Its "More" entry lists pages, and
     * each one opens in its own screen.
     */
    @Test
    public void multiPageTabSwitchesSubPagesAndMoreOpensPagesAndItems() throws Exception {
        HomeRouterActivity home = home();
        AppDriver.tab(home, MULTI);
        View multi = AppDriver.page(home, MULTI);
        ViewGroup bar = multi.findViewById(R.id.bottomNavigationView);
        AppDriver.waitFor(() -> subPage(home, 0) != null && subPage(home, 0).isShown());
        bar.getChildAt(1).performClick();
        // Idling 200 ms lets the sub-page switch finish before visibility is checked.
        AppDriver.idleFor(200);
        assertTrue(subPage(home, 1).isShown());
        assertFalse(subPage(home, 0).isShown());

        // Bottom-bar child 2 opens the More list, which shows page titles plus video analytics,
        // time zone, calendar and about.
        bar.getChildAt(2).performClick();
        AppDriver.waitFor(() -> AppDriver.shows(multi, home.getString(R.string.page_web)));
        assertTrue(AppDriver.shows(multi, home.getString(R.string.video_analytics)) && AppDriver.shows(multi, home.getString(R.string.timezone)));
        AppDriver.tap(multi, home.getString(R.string.calendar));
        Activity single = AppDriver.follow(SingleTabActivity.class).get();
        assertEquals(home.getString(R.string.calendar), ((Toolbar) single.findViewById(R.id.singleTabToolbar)).getTitle().toString());
        AppDriver.waitFor(() -> AppDriver.shows(single.findViewById(R.id.contentView), "Retail Sales m/m"));
        AppDriver.tap(multi, home.getString(R.string.about_app));
        started(AboutActivity.class);

        // The multi-page entry in More opens its own SingleTabActivity. Its first sub-page lists
        // "EUR/USD" and its second "EURUSD". The wait requires both conditions, so it proves the
        // first sub-page's rows are gone.
        AppDriver.tap(multi, home.getString(R.string.page_multi));
        View markets = AppDriver.follow(SingleTabActivity.class).get().findViewById(R.id.contentView);
        AppDriver.waitFor(() -> AppDriver.shows(markets, "EUR/USD"));
        ((ViewGroup) markets.findViewById(R.id.bottomNavigationView)).getChildAt(1).performClick();
        AppDriver.waitFor(() -> AppDriver.shows(markets, "EURUSD") && !AppDriver.shows(markets, "EUR/USD"));
    }

    /**
     * Back first closes an open drawer. With the drawer closed, one press only shows the exit
     * toast and the next finishes home.
     */
    @Test
    public void backClosesTheDrawerFirstThenLeavesOnTheSecondPress() throws Exception {
        HomeRouterActivity home = home();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        // Settling after opening and after back lets the drawer reach its end state before
        // isDrawerOpen is checked.
        AppDriver.settle(home);
        home.onBackPressed();
        AppDriver.settle(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertEquals(home.getString(R.string.click_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * Every call creates a new home activity. The first-launch test relies on this to launch
     * twice.
     */
    private static HomeRouterActivity home() throws Exception {
        return AppDriver.home().get();
    }

    /**
     * Finds the fragment tagged "MultiPageScreenSubPage:…:index". It returns null while that
     * fragment is not yet added, so callers test for null before isShown.
     */
    private static View subPage(HomeRouterActivity home, int index) {
        for (androidx.fragment.app.Fragment fragment : home.getSupportFragmentManager().getFragments())
            if (fragment.getTag() != null && fragment.getTag().startsWith("MultiPageScreenSubPage:") && fragment.getTag().endsWith(":" + index))
                return fragment.getView();
        return null;
    }

    /**
     * Reads the item from the toolbar's current menu, so its visibility reflects whichever tab is
     * selected.
     */
    private static android.view.MenuItem menu(HomeRouterActivity home, int id) {
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** Taps the row at position in the open picker and confirms it. */
    private static void pick(int position) throws InterruptedException {
        // Scrolls first, because a row off screen has no view holder to click. Idling the main
        // looper applies the choice. Resetting ShadowDialog makes the next AppDriver.dialog call
        // see only a newly shown dialog.
        AlertDialog dialog = (AlertDialog) AppDriver.dialog();
        RecyclerView list = AppDriver.find(dialog.getWindow().getDecorView(), RecyclerView.class, null);
        list.scrollToPosition(position);
        AppDriver.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
    }

    /**
     * Consumes the next started intent and checks its target class. It fails with a
     * NullPointerException if nothing was started or the intent names no component.
     */
    private static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Consumes the next started intent and checks only that it is ACTION_VIEW; callers compare its
     * data and package.
     */
    private static Intent view() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent;
    }
}
