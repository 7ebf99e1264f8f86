/*
 * Drives the analytics screens end to end under Robolectric and checks what they render: dated
 * lists, paging and pull-to-refresh, error messages with retry, filters set in settings, the item
 * article and its tables, the full-screen image, favourites and the chart button. Helpers chain
 * together. list waits for a RecyclerView to fill. rows turns its laid-out children into strings.
 * row finds a child by that string. open clicks it and passes the started item to loaded, which
 * waits for the article. Backend status and delay, preferences and installed packages are set
 * before the screen that reads them is built. Expected dates are computed relative to today by
 * date().
 */
package com.wellelia.main.code.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.code.fragments.settingsFragments.AllAnalSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.TechAnalSettingsFragment;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.managers.SQLiteStorageManager;
import com.wellelia.main.code.objects.AnalyticsDetailsResponse;
import com.wellelia.main.code.objects.AnalyticsListElement;
import com.wellelia.main.code.views.AdjustableImageView;
import com.wellelia.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Analytics lists, filters, item details, images, favourites and the MetaTrader button, driven
 * from the login against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AnalyticsJobsTest {
    /**
     * Index arguments for AppDriver.page and AppDriver.tab that pick which analytics list is
     * shown.
     */
    private static final int ALL = 0, TECH = 1, FUND = 2, FAVOURITES = 13;
    /**
     * Title of the item the detail tests open; its article has paragraphs, list items, an image
     * and, when the app is installed, the chart button.
     */
    private static final String GBPUSD = "GBP/USD: a breakout above the channel is in play";

    @Before
    public void setUp() {
        // Runs before every test, because tests below change backend status, delay, preferences
        // and installed packages without always putting them back.
        AppDriver.reset();
    }

    /**
     * The view is looked up before waiting, so the page must already contain the RecyclerView. The
     * wait needs at least one laid-out child, so callers never read an empty list that is still
     * loading.
     */
    private static RecyclerView list(View page) throws Exception {
        RecyclerView list = page.findViewById(R.id.analRecyclerView);
        AppDriver.waitFor(() -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    /** The rows in view: "# date" for a header, the title for an item, "..." for the loading row. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only attached children are read, so the result reflects what is laid out, not the
            // whole adapter. A child without a title view is the loading row. View type 0 marks a
            // header.
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            boolean header = list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == 0;
            rows.add(title == null ? "..." : (header ? "# " : "") + title.getText());
        }
        return rows;
    }

    /** The number of rows of a type in the whole list: 0 header, 1 item, 2 loading. */
    private static int count(RecyclerView list, int type) {
        int count = 0;
        // Walks the adapter rather than the children, so rows scrolled out of view still count.
        // For example, the first page gives 20 items, 17 headers and 1 loading row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) count++;
        }
        return count;
    }

    private static String date(int days) {
        // English month names keep the expected header text independent of the default locale. For
        // example, date(-1) gives yesterday as day, full month name and year.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH));
    }

    private static View row(RecyclerView list, String title) {
        // The title must be given as rows renders it, with "# " for headers. If it is not laid
        // out, indexOf gives -1, getChildAt gives null, and the caller fails when it uses the row.
        return list.getChildAt(rows(list).indexOf(title));
    }

    /** Opens the item from the list and waits for its article. */
    private static Activity open(RecyclerView list, String title) throws Exception {
        // The click only starts the item screen. The result of AppDriver.follow() is then passed
        // to loaded, which waits for the article before returning.
        row(list, title).performClick();
        return loaded(AppDriver.follow());
    }

    private static Activity loaded(Activity item) throws Exception {
        // Both conditions are needed: content can exist before the scroll view is shown. The item
        // screen also has an error layout that hides it.
        AppDriver.waitFor(() -> ((ViewGroup) item.findViewById(R.id.contentView)).getChildCount() > 0 && item.findViewById(R.id.scrollView).isShown());
        return item;
    }

    /** The rendered article: paragraphs, list items, images and the MetaTrader button. */
    private static ViewGroup article(Activity item) {
        // Tests index into this group in order: 0 paragraph, 1 and 2 list items, 3 image, 4
        // button.
        return (ViewGroup) ((ViewGroup) item.findViewById(R.id.contentView)).getChildAt(0);
    }

    private static Drawable star(Activity item) {
        // The icon is read from the toolbar menu item, so the check follows the menu state the
        // screen set.
        return ((Toolbar) item.findViewById(R.id.toolbar)).getMenu().findItem(R.id.toolbar_menu_favorite).getIcon();
    }

    private static boolean is(Drawable drawable, int resId) {
        // Drawables loaded from the same resource share one ConstantState, so comparing it by
        // identity tells which icon is set without comparing pixels.
        return drawable.getConstantState() == ContextCompat.getDrawable(RuntimeEnvironment.getApplication(), resId).getConstantState();
    }

    private static void install(String packageName) {
        // Only the package name is set. That is enough for a lookup by name in the shadow package
        // manager to find the app.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Drags the refresh layout down from the top of its list. Robolectric runs the spinner's
     * animation without telling the layout it ended, so the listener it would call then is called here.
     */
    private static void pull(Activity activity, SwipeRefreshLayout swipe) {
        // Settling first gives the layout its size, since the touch x is half its width.
        AppDriver.settle(activity);
        long now = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // Touch goes down at y 10. Thirty moves from 20 to 1470 in steps of 50 follow, then
        // release at 1500. That drag is far longer than the distance that triggers a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1500; y += 50) swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1500, 0));
        // Asserting before the direct listener call makes the test fail if the gesture itself did
        // not start a refresh.
        assertTrue(swipe.isRefreshing());
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /**
     * The All list merges both tabs: today's four items in a fixed order, then yesterday's. The
     * Tech and Fund lists each hold their own subset, and Tech's next header is two days back.
     */
    @Test
    public void analyticsTabsListTheirItemsNewestFirstUnderDateHeaders() throws Exception {
        Activity home = AppDriver.home().get();
        RecyclerView all = list(AppDriver.page(home, ALL));
        assertEquals(Arrays.asList("# " + date(0), "Gold: sellers target the lower band", "USD/JPY firms after an upbeat business survey",
                GBPUSD, "EUR/USD holds its range ahead of the central bank minutes", "# " + date(-1), "BRENT edges up on softer bond yields"),
                rows(all).subList(0, 7));
        // Direction 0 is down, 1 no change, 2 up.
        assertEquals(ContextCompat.getColor(home, R.color.colorAnalyticsDownTitle), ((TextView) all.getChildAt(1).findViewById(R.id.title)).getCurrentTextColor());
        // Children 1 to 3 are the first three items under today's header. Their title colours show
        // down, up and no change in turn.
        assertEquals(ContextCompat.getColor(home, R.color.colorAnalyticsUpTitle), ((TextView) all.getChildAt(2).findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(home, R.color.colorAnalyticsNoChangeTitle), ((TextView) all.getChildAt(3).findViewById(R.id.title)).getCurrentTextColor());

        // Each tab has its own RecyclerView and loads separately, so list waits again after
        // switching.
        RecyclerView tech = list(AppDriver.tab(home, TECH));
        assertEquals(Arrays.asList("# " + date(0), "Gold: sellers target the lower band", GBPUSD, "# " + date(-2), "AUD/USD: momentum fades under resistance"),
                rows(tech).subList(0, 5));
        RecyclerView fund = list(AppDriver.tab(home, FUND));
        assertEquals(Arrays.asList("# " + date(0), "USD/JPY firms after an upbeat business survey", "EUR/USD holds its range ahead of the central bank minutes",
                "# " + date(-1), "BRENT edges up on softer bond yields"), rows(fund).subList(0, 5));
    }

    @Test
    public void scrollingLoadsEachPageUntilTheLastAndPullingReloadsFromTheFirst() throws Exception {
        Activity home = AppDriver.home().get();
        View page = AppDriver.page(home, ALL);
        RecyclerView all = list(page);
        // 20 items a page: 4 of them today, the last one (D-36) shares its date with the first of page 2.
        assertEquals(20, count(all, 1));
        assertEquals(17, count(all, 0));
        assertEquals(1, count(all, 2));

        // The lambda scrolls on every check. The list keeps reaching its end and requesting the
        // next page until page 2 brings the total to 40 items.
        AppDriver.waitFor(() -> {
            all.scrollBy(0, 5000);
            return count(all, 1) == 40;
        });
        assertEquals("no second header for the date that goes on into page 2", 36, count(all, 0));
        AppDriver.waitFor(() -> {
            all.scrollBy(0, 5000);
            // The third page adds only 2 items. The loading row disappears once no more pages
            // remain, and those 2 items bring 2 more headers.
            return count(all, 1) == 42 && count(all, 2) == 0;
        });
        assertEquals(38, count(all, 0));

        // The refresh layout only takes a pull when its list cannot scroll up, so the list is
        // first returned to the top.
        all.scrollToPosition(0);
        pull(home, page.findViewById(R.id.swiperefresh));
        // A refresh replaces the list rather than appending to it: back to 20 items and a loading
        // row. The next scroll shows paging restarts from page 2.
        AppDriver.waitFor(() -> count(all, 1) == 20 && count(all, 2) == 1);
        AppDriver.waitFor(() -> {
            all.scrollBy(0, 5000);
            return count(all, 1) == 40;
        });
    }

    @Test
    public void listErrorsShowTheirMessageAndRetryLoads() throws Exception {
        // Status -1 is set before home is built, so the very first list request fails and shows
        // connection_error.
        AppDriver.logIn();
        BackendServer.setStatus(-1);
        Activity home = AppDriver.follow(HomeRouterActivity.class).get();
        View page = AppDriver.page(home, ALL);
        TextView message = page.findViewById(R.id.error_title);
        AppDriver.waitFor(() -> page.findViewById(R.id.network_error_layout).isShown());
        assertEquals(home.getString(R.string.connection_error), message.getText().toString());

        // Each pair is a backend status and the message string expected for it.
        int[][] cases = {{403, R.string.no_access}, {500, R.string.vote_condition_unknown}};
        for (int[] c : cases) {
            BackendServer.setStatus(c[0]);
            page.findViewById(R.id.reload_network_button).performClick();
            // The error layout is already visible from the previous failure, so the wait also
            // requires the new message text.
            AppDriver.waitFor(() -> page.findViewById(R.id.network_error_layout).isShown() && message.getText().toString().equals(home.getString(c[1])));
        }
        BackendServer.setStatus(0);
        // With status 0 but a 16-second delay, the request ends in timeout_error instead of
        // loading.
        BackendServer.setDelayMillis(16000);
        page.findViewById(R.id.reload_network_button).performClick();
        AppDriver.waitFor(() -> page.findViewById(R.id.network_error_layout).isShown() && message.getText().toString().equals(home.getString(R.string.timeout_error)));

        BackendServer.setDelayMillis(0);
        page.findViewById(R.id.reload_network_button).performClick();
        RecyclerView all = list(page);
        assertEquals(20, count(all, 1));

        // The item screen maps its errors the same way.
        row(all, GBPUSD).performClick();
        // The click only records the start. The item's request goes out when AppDriver.follow()
        // builds the screen, so this status applies to the item, not to the list already loaded.
        BackendServer.setStatus(403);
        Activity item = AppDriver.follow();
        AppDriver.waitFor(() -> item.findViewById(R.id.network_error_layout).isShown());
        assertEquals(home.getString(R.string.no_access), ((TextView) item.findViewById(R.id.error_title)).getText().toString());
        BackendServer.setStatus(0);
        item.findViewById(R.id.reload_network_button).performClick();
        AppDriver.waitFor(() -> item.findViewById(R.id.scrollView).isShown());
        assertEquals(GBPUSD, ((TextView) item.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void filtersSetInSettingsChangeTheRequestAndTheListReloadsOnReturn() throws Exception {
        // The controller is kept so the home activity can be paused and resumed. That is when
        // these tests expect lists to reload.
        ActivityController<HomeRouterActivity> controller = AppDriver.home();
        Activity home = controller.get();
        list(AppDriver.page(home, ALL));

        home.findViewById(R.id.menu_settings).performClick();
        Activity settings = AppDriver.follow();
        AllAnalSettingsFragment allSettings = (AllAnalSettingsFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag(AllAnalSettingsFragment.MAIN_FRAGMENT_TAG);
        // Filters are set through the fragment's callbacks directly instead of through its
        // dialogs: the EURUSD pair and the today date index.
        allSettings.onSetMultiChoiceValues("EURUSD", "");
        allSettings.onSetDatePickerIndex(DateFilterManager.INDEX_TODAY);
        settings.finish();
        // Pausing then resuming home replays the return from settings, which is when the list
        // reloads with the new filters.
        controller.pause().resume();
        RecyclerView all = list(AppDriver.page(home, ALL));
        AppDriver.waitFor(() -> count(all, 1) == 1);
        assertEquals(Arrays.asList("# " + date(0), "EUR/USD holds its range ahead of the central bank minutes"), rows(all).subList(0, 2));

        // Each tab has its own keys: today's EUR/USD item is no technical one, so that tab is empty.
        View techPage = AppDriver.tab(home, TECH);
        // Waiting for the Tech list first makes sure that tab is current when settings opens, so
        // settings hosts the Tech filters fragment.
        list(techPage);
        home.findViewById(R.id.menu_settings).performClick();
        settings = AppDriver.follow();
        TechAnalSettingsFragment techSettings = (TechAnalSettingsFragment) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentByTag("TechAnalSettingsFragment");
        techSettings.onSetMultiChoiceValues("EURUSD", "");
        techSettings.onSetDatePickerIndex(DateFilterManager.INDEX_TODAY);
        settings.finish();
        controller.pause().resume();
        // The Tech tab's own filters leave no matching item, so its empty box shows instead of
        // rows.
        AppDriver.waitFor(() -> techPage.findViewById(R.id.empty_box).isShown());
    }

    @Test
    public void itemShowsDateTitlePairBodyAndBothTablesAtTheArticleFontSize() throws Exception {
        // The size is stored before the item is built, because the article reads it when
        // rendering.
        BasePreferencesManager.setInt("ARTICLES_FONT_SIZE", 20);
        Activity item = open(list(AppDriver.page(AppDriver.home().get(), ALL)), GBPUSD);

        assertEquals(date(0) + ", 08:07", ((TextView) item.findViewById(R.id.date)).getText().toString());
        assertEquals(GBPUSD, ((TextView) item.findViewById(R.id.title)).getText().toString());
        assertEquals("GBP/USD", ((TextView) item.findViewById(R.id.subtitlePair)).getText().toString());
        ViewGroup article = article(item);
        TextView paragraph = (TextView) article.getChildAt(0);
        assertEquals("GBP/USD trades near the previous close.", paragraph.getText().toString());
        // The expected size is 20 sp converted with this configuration's display metrics. At
        // xxhdpi density 3 and default font scale, that is 60 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, item.getResources().getDisplayMetrics()), paragraph.getTextSize(), 0.01);
        // List items are groups whose child 1 holds the text.
        assertEquals("Support at 1.0763", ((TextView) ((ViewGroup) article.getChildAt(1)).getChildAt(1)).getText().toString());
        assertEquals("Resistance at 1.0863", ((TextView) ((ViewGroup) article.getChildAt(2)).getChildAt(1)).getText().toString());
        assertTrue(article.getChildAt(3) instanceof AdjustableImageView);

        assertTrue(item.findViewById(R.id.firstTable).isShown());
        assertEquals("Wait", ((TextView) item.findViewById(R.id.recommendation)).getText().toString());
        assertEquals("1.0763, 1.0863", ((TextView) item.findViewById(R.id.keyLevels)).getText().toString());
        // Each table shows only some of its boxes: the pivot box in the first and the key-levels
        // box in the second are hidden for this item.
        assertFalse(item.findViewById(R.id.pivotPointBox).isShown());
        assertTrue(item.findViewById(R.id.secondTable).isShown());
        assertEquals("Sell", ((TextView) item.findViewById(R.id.altRecommendation)).getText().toString());
        assertEquals("1.0860", ((TextView) item.findViewById(R.id.altStopLoss)).getText().toString());
        assertFalse(item.findViewById(R.id.altKeyLevelsBox).isShown());
    }

    @Test
    public void tappingAnImageOpensItFullScreenAndBackReturnsToTheItem() throws Exception {
        ViewAnalyticsRouterActivity item = (ViewAnalyticsRouterActivity) open(list(AppDriver.page(AppDriver.home().get(), ALL)), GBPUSD);
        // Child 3 is the article image. Idling lets the fragment transaction that shows it
        // complete.
        article(item).getChildAt(3).performClick();
        AppDriver.idleFor(500);
        Fragment image = item.getSupportFragmentManager().findFragmentByTag("ImageViewFragment");
        assertTrue(image.isVisible());
        assertEquals("https://api.market-news.example/images/102.png", image.getArguments().getString("url"));

        // The first back press only removes the image fragment and leaves the item showing. Only
        // the second finishes the activity.
        item.onBackPressed();
        AppDriver.idleFor(500);
        assertNull(item.getSupportFragmentManager().findFragmentByTag("ImageViewFragment"));
        assertFalse(item.isFinishing());
        assertTrue(item.findViewById(R.id.contentView).isShown());
        item.onBackPressed();
        assertTrue(item.isFinishing());
    }

    @Test
    public void starringAddsToFavouritesWhichOpensItAndStarringAgainRemoves() throws Exception {
        ActivityController<HomeRouterActivity> controller = AppDriver.home();
        Activity home = controller.get();
        Activity item = open(list(AppDriver.page(home, ALL)), GBPUSD);
        // The star starts empty. The toolbar item toggles it, and the icon changes at once.
        assertTrue(is(star(item), R.drawable.ic_toolbar_favorite_empty));
        item.findViewById(R.id.toolbar_menu_favorite).performClick();
        assertTrue(is(star(item), R.drawable.ic_toolbar_favorite));
        item.onBackPressed();

        // The resume reloads favourites, which now hold exactly this one item under today's
        // header.
        controller.pause().resume();
        View favourites = AppDriver.tab(home, FAVOURITES);
        RecyclerView list = list(favourites);
        assertEquals(Arrays.asList("# " + date(0), GBPUSD), rows(list));
        Activity again = open(list, GBPUSD);
        assertTrue(is(star(again), R.drawable.ic_toolbar_favorite));
        again.findViewById(R.id.toolbar_menu_favorite).performClick();
        assertTrue(is(star(again), R.drawable.ic_toolbar_favorite_empty));
        again.onBackPressed();

        controller.pause().resume();
        // Unstarring removed the only favourite, so the reload leaves the empty box.
        AppDriver.waitFor(() -> favourites.findViewById(R.id.empty_box).isShown());
    }

    @Test
    public void favouritesStoreListsNewestFirstAndLooksUpAndDeletesById() {
        SQLiteStorageManager store = new SQLiteStorageManager(RuntimeEnvironment.getApplication());
        // The store is used directly with parsed responses. The first item has a created_at value
        // and a pair_ field; the second has an empty created_at.
        store.insertFavorite(ApiParseManager.parseAnalyticsDetails("{\"id\":\"1\",\"title\":\"First\",\"direction\":\"2\",\"pair_\":\"EUR/USD\",\"created_at\":\"2026-03-04 09:05:00\"}"));
        store.insertFavorite(ApiParseManager.parseAnalyticsDetails("{\"id\":\"2\",\"title\":\"Second\",\"direction\":\"0\",\"created_at\":\"\"}"));

        List<AnalyticsListElement> items = store.getFavorites();
        // The later insert comes first. An empty created_at gives an empty date, while a full one
        // splits into a day-month-year date and an hour-minute time.
        assertEquals(Arrays.asList("2", "1"), Arrays.asList(items.get(0).getId(), items.get(1).getId()));
        assertEquals("", items.get(0).getCreatedDate());
        assertEquals(Arrays.asList("4 March 2026", "09:05", "2", "EUR/USD"),
                Arrays.asList(items.get(1).getCreatedDate(), items.get(1).getCreatedTime(), items.get(1).getDirection(), items.get(1).getPair()));
        assertEquals("First", store.getFavorite("1").getTitle());
        // An unknown id gives a response whose condition is PARSE_FAIL rather than null.
        assertEquals(AnalyticsDetailsResponse.PARSE_FAIL, store.getFavorite("3").getCondition());

        assertTrue(store.checkEntryAlreadyExist("1"));
        store.deleteFavorite("1");
        assertFalse(store.checkEntryAlreadyExist("1"));
        assertEquals(1, store.getFavorites().size());
        // Closes the database this store opened.
        store.closeDb();
    }

    @Test
    public void metaTraderButtonPicksAServerThenOpensTheChart() throws Exception {
        // Installing the app's package is what makes the article render the button, as child 4.
        install("net.metaquotes.metatrader4");
        Activity item = open(list(AppDriver.page(AppDriver.home().get(), ALL)), GBPUSD);
        View button = article(item).getChildAt(4);
        assertEquals(item.getString(R.string.view_in_metatrader4), ((TextView) ((ViewGroup) button).getChildAt(0)).getText().toString());
        button.performClick();

        Intent request = shadowOf(item).peekNextStartedActivityForResult().intent;
        assertEquals(SettingsActivity.class.getName(), request.getComponent().getClassName());
        // The button opens settings for a result instead of the chart, because no server is saved
        // yet.
        assertEquals(10, request.getIntExtra("target", 0));
        Activity settings = AppDriver.follow();
        RecyclerView servers = settings.findViewById(R.id.metatraderServersRecyclerView);
        // At least four servers must be laid out before the third is picked. Picking one finishes
        // settings.
        AppDriver.waitFor(() -> servers.isShown() && servers.getChildCount() > 3);
        servers.getChildAt(2).performClick();
        assertTrue(settings.isFinishing());

        // The shadow activity does not route results by itself, so settings' result is handed back
        // to the item here. Handling it starts the chart view with the pair, slash removed, and
        // the picked server.
        shadowOf(item).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Intent chart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chart.getAction());
        assertEquals("metatrader4://chart/GBPUSD/?server=Real-Server-1", chart.getDataString());
    }

    @Test
    public void metaTraderButtonNeedsAnAppAndASixLetterPairAndUsesTheSavedServer() throws Exception {
        Intent gbpusd = new Intent(RuntimeEnvironment.getApplication(), ViewAnalyticsRouterActivity.class).putExtra("externalId", "102");
        // Without any app installed, the GBP/USD article stops at four children, with no button.
        assertEquals("no app, no button", 4, article(loaded(Robolectric.buildActivity(ViewAnalyticsRouterActivity.class, gbpusd).setup().get())).getChildCount());

        install("net.metaquotes.metatrader5");
        Intent gold = new Intent(RuntimeEnvironment.getApplication(), ViewAnalyticsRouterActivity.class).putExtra("externalId", "104");
        // Even with an app installed, an item whose pair is not six letters gets no button; this
        // article has a single child.
        assertEquals("Gold is no six-letter pair", 1, article(loaded(Robolectric.buildActivity(ViewAnalyticsRouterActivity.class, gold).setup().get())).getChildCount());

        // With a server saved, the click skips the server picker and starts the chart at once. The
        // link scheme and the button label follow the package that is installed.
        BasePreferencesManager.setString("METATRADER_SERVER", "Demo-Server");
        Activity item = loaded(Robolectric.buildActivity(ViewAnalyticsRouterActivity.class, gbpusd).setup().get());
        ViewGroup button = (ViewGroup) article(item).getChildAt(4);
        assertEquals(item.getString(R.string.view_in_metatrader5), ((TextView) button.getChildAt(0)).getText().toString());
        button.performClick();
        assertEquals("metatrader5://chart/GBPUSD/?server=Demo-Server", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
