/*
 * Opens the signals, market and converter tabs through AppDriver from the home screen, then uses
 * AppDriver.waitFor to poll until the pages show BackendServer's data. page finds a tab's view by
 * its fragment class, and texts reads list rows child by child, marking invisible texts "
 * (hidden)". Tests preset BasePreferencesManager keys before opening a page, or read them back
 * afterwards to check what the page remembers. Error handling is checked by switching
 * BackendServer status before a tab opens. The last test calls Helper.recalculateCurrencyValue and
 * ApiParseManager.parseMarket directly.
 */
package com.wellelia.main.code.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.main.activity.ViewSignalsRouterActivity;
import com.wellelia.main.code.fragments.currencyConverterFragment.CurrencyConverterView;
import com.wellelia.main.code.fragments.marketListFragment.MarketListView;
import com.wellelia.main.code.fragments.signalsListFragment.SignalsListView;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.MarketListResponse;
import com.wellelia.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SignalsMarketConverterJobsTest {

    @Before
    public void setUp() {
        // Each test then presets its own preferences, packages and BackendServer status, so it
        // relies on this call running first.
        AppDriver.reset();
    }

    /** Logs in through the launcher's form and opens the given home tab. */
    private static Activity home(int tab) throws Exception {
        // get() waits for the home activity that AppDriver reaches through the launcher.
        return open(AppDriver.home().get(), tab);
    }

    private static Activity open(Activity home, int tab) throws InterruptedException {
        AppDriver.tab(home, tab);
        return home;
    }

    private static View page(Activity home, Class<?> type) {
        // Only fragments of the activity's own manager are searched, not child managers. The first
        // fragment of the class wins.
        for (Fragment fragment : ((FragmentActivity) home).getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the given view id in each row of the list. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, which means the rows currently laid out rather than the
        // whole adapter. Rows without the id are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            // A hidden text gains a " (hidden)" mark, so it never equals an expected visible
            // value.
            if (view != null) texts.add(view.getText() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        }
        return texts;
    }

    /** Taps the text in the latest dialog. */
    private static void pick(String text) throws InterruptedException {
        // AppDriver.dialog gives the latest dialog, and the tap finds the view showing that text
        // inside its decor view.
        AppDriver.tap(AppDriver.dialog().getWindow().getDecorView(), text);
    }

    @Test
    public void signalsListTimeframeAndClassicView() throws Exception {
        Activity home = home(4);
        View page = page(home, SignalsListView.class);
        RecyclerView list = page.findViewById(R.id.signalsRecyclerView);
        // Four children carry three titled rows, so one row has no title.
        AppDriver.waitFor(() -> list.isShown() && list.getChildCount() == 4);
        assertEquals(List.of("USD/JPY", "GBP/USD", "EUR/USD"), texts(list, R.id.title));
        assertEquals(List.of("Buy", "Sell", "Buy"), texts(list, R.id.recommendation));

        // The choice shows as "H1" but is stored in lower case as "h1" under SIGNALS_TIMEFRAME.
        page.findViewById(R.id.timeframeButton).performClick();
        pick("H1");
        AppDriver.waitFor(() -> texts(list, R.id.recommendation).equals(List.of("Neutral", "Sell", "Sell")));
        assertEquals("H1", ((TextView) page.findViewById(R.id.timeframeTitle)).getText().toString());
        assertEquals("h1", BasePreferencesManager.getString("SIGNALS_TIMEFRAME", ""));

        // This menu item toggles the classic view: a single row with one recommendation per
        // timeframe, while the timeframe button hides.
        home.findViewById(R.id.menu_change_view).performClick();
        AppDriver.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.m1_rec) != null);
        assertTrue(BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false));
        assertFalse(page.findViewById(R.id.timeframeButton).isShown());
        View classic = list.getChildAt(0);
        RecyclerView arrows = classic.findViewById(R.id.recycler_layout);
        // The inner list has seven rows, one per timeframe from M1 to D1.
        AppDriver.waitFor(() -> arrows.getChildCount() == 7);
        assertEquals("EUR/USD", ((TextView) classic.findViewById(R.id.signalsPickerPairTitle)).getText().toString());
        // Without a stored pair the classic view shows EUR/USD.
        assertEquals(List.of("Buy", "Strong buy", "Strong buy", "Neutral", "Sell", "Strong buy", "Strong buy"), recommendations(classic));
        // arrow gives the resource the drawable was created from, through Robolectric's shadow.
        assertEquals(R.drawable.ic_up1, arrow(arrows.getChildAt(0), R.id.ma10Image));
        // No MetaTrader app is installed, so the classic view has no MetaTrader button.
        assertEquals(0, ((ViewGroup) classic.findViewById(R.id.metatraderButtonWrapper)).getChildCount());

        // The picked pair takes effect only after the dialog's positive button. It is shown as
        // "GBP/USD" and stored without the slash as "GBPUSD".
        classic.findViewById(R.id.signalsPickerButton).performClick();
        pick("GBP/USD");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.signalsPickerPairTitle)).getText().toString().equals("GBP/USD"));
        assertEquals(List.of("Sell", "Strong sell", "Neutral", "Buy", "Sell", "Strong sell", "Neutral"), recommendations(list.getChildAt(0)));
        assertEquals("GBPUSD", BasePreferencesManager.getString("SIGNALS_PICKER_PAIR", ""));

        // Toggling back restores the list, with the H1 timeframe still in force.
        home.findViewById(R.id.menu_change_view).performClick();
        AppDriver.waitFor(() -> list.getChildCount() == 4);
        assertFalse(BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", true));
        assertEquals(List.of("Neutral", "Sell", "Sell"), texts(list, R.id.recommendation));
    }

    private static List<String> recommendations(View classic) {
        List<String> texts = new ArrayList<>();
        // The ids are read in timeframe order, M1 to D1, matching the expected lists.
        for (int id : new int[]{R.id.m1_rec, R.id.m5_rec, R.id.m15_rec, R.id.m30_rec, R.id.h1_rec, R.id.h4_rec, R.id.d1_rec})
            texts.add(((TextView) classic.findViewById(id)).getText().toString());
        return texts;
    }

    private static int arrow(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void signalScreenShowsPairAndTimeframesOfRememberedTimeframe() throws Exception {
        // Stored before the page opens, so the page starts on D1 with D1 recommendations.
        BasePreferencesManager.setString("SIGNALS_TIMEFRAME", "d1");
        Activity home = home(4);
        View page = page(home, SignalsListView.class);
        RecyclerView list = page.findViewById(R.id.signalsRecyclerView);
        AppDriver.waitFor(() -> list.isShown() && list.getChildCount() == 4);
        assertEquals("D1", ((TextView) page.findViewById(R.id.timeframeTitle)).getText().toString());
        assertEquals(List.of("Strong buy", "Neutral", "Strong buy"), texts(list, R.id.recommendation));

        // Child 0 has no title, so child 3 is the third titled row, EUR/USD.
        list.getChildAt(3).performClick();
        Activity signal = AppDriver.follow();
        assertTrue(signal instanceof ViewSignalsRouterActivity);
        assertEquals("EUR/USD", ((AppCompatActivity) signal).getSupportActionBar().getTitle());
        RecyclerView rows = signal.findViewById(R.id.signalsRecyclerView);
        AppDriver.waitFor(() -> rows.getChildCount() == 7);
        assertEquals(List.of("M1", "M5", "M15", "M30", "H1", "H4", "D1"), texts(rows, R.id.titleView));
        // The time shows two digits, a colon and two digits, such as 09:05.
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.timeView)).getText().toString().matches("\\d\\d:\\d\\d"));
        // EUR/USD M1 is up1 up1 down1 right1 ... and D1 starts with up3 in the stand-in's data.
        assertEquals(List.of(R.drawable.ic_up1, R.drawable.ic_down1, R.drawable.ic_right1, R.drawable.ic_up3),
                List.of(arrow(rows.getChildAt(0), R.id.ma10Image), arrow(rows.getChildAt(0), R.id.ma50Image),
                        arrow(rows.getChildAt(0), R.id.ma100Image), arrow(rows.getChildAt(6), R.id.ma10Image)));
    }

    @Test
    public void classicViewMetaTraderButtonGoesThroughServerPickerToChart() throws Exception {
        PackageInfo metaTrader = new PackageInfo();
        metaTrader.packageName = "net.metaquotes.metatrader4";
        // Installing this package makes the classic view add its MetaTrader button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(metaTrader);
        // Stored before opening, so the page starts in the classic view.
        BasePreferencesManager.setBoolean("SIGNALS_CLASSIC_VIEW", true);
        Activity home = home(4);
        RecyclerView list = page(home, SignalsListView.class).findViewById(R.id.signalsRecyclerView);
        AppDriver.waitFor(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.metatraderButtonWrapper) != null);
        ViewGroup wrapper = list.getChildAt(0).findViewById(R.id.metatraderButtonWrapper);
        assertEquals(1, wrapper.getChildCount());

        // No server saved yet: the server picker of the settings opens for a result.
        wrapper.getChildAt(0).performClick();
        Activity settings = AppDriver.follow();
        assertTrue(settings instanceof SettingsActivity);
        // Settings is started for a result with a "target" extra of 10, the value the test expects
        // for the server picker.
        assertEquals(10, settings.getIntent().getIntExtra("target", 0));
        // Tapping a server finishes settings. Robolectric does not deliver results by itself, so
        // receiveResult passes the code and data back to home.
        AppDriver.tap(settings.getWindow().getDecorView(), "Real-Server-1");
        assertTrue(settings.isFinishing());
        shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        // The chart URI joins the pair without its slash and the picked server.
        Intent chart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chart.getAction());
        assertEquals("metatrader4://chart/EURUSD/?server=Real-Server-1", chart.getDataString());

        // The picked server is kept, so the next click opens the chart at once.
        wrapper.getChildAt(0).performClick();
        // The second click starts the same chart intent directly, which shows the server was
        // stored and settings was not reopened.
        assertEquals(chart.getDataString(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void marketShowsBuyAndSellBarsWithoutPairsLackingBuyers() throws Exception {
        Activity home = home(5);
        RecyclerView list = page(home, MarketListView.class).findViewById(R.id.signalsRecyclerView);
        // Seven children hold six pairs, so one row is of another kind.
        AppDriver.waitFor(() -> list.isShown() && list.getChildCount() == 7);
        // USDCHF has no buyers in the stand-in's data and is left out.
        assertEquals(List.of("EURUSD", "GBPUSD", "USDJPY", "AUDUSD", "XAUUSD", "USDCAD"), texts(list, R.id.pair));
        // Each pair's buy and sell percents add up to 100.
        assertEquals(List.of("64%", "41%", "72%", "50%", "81%", "34%"), texts(list, R.id.buyPercentsText));
        assertEquals(List.of("36%", "59%", "28%", "50%", "19%", "66%"), texts(list, R.id.sellPercentsText));
        View usdCad = list.getChildAt(6);
        // The bars' layout weights are the percents themselves, so 34 and 66 split the row's
        // width.
        assertEquals(34f, ((LinearLayout.LayoutParams) usdCad.findViewById(R.id.buyPercents).getLayoutParams()).weight, 0);
        assertEquals(66f, ((LinearLayout.LayoutParams) usdCad.findViewById(R.id.sellPercents).getLayoutParams()).weight, 0);
    }

    @Test
    public void converterConvertsSwapsPicksAndShowsTable() throws Exception {
        Activity home = home(9);
        View page = page(home, CurrencyConverterView.class);
        EditText first = page.findViewById(R.id.firstCurrencyEdit), second = page.findViewById(R.id.secondCurrencyEdit);
        RecyclerView table = page.findViewById(R.id.converterRecyclerView);
        // The table has eight rows, one per currency, and the fields start as EUR, USD and a USD
        // table base.
        AppDriver.waitFor(() -> first.isShown() && table.getChildCount() == 8);
        assertEquals(List.of("EUR", "USD", "USD"), symbols(page));
        // One US dollar in every currency of /yahooquotes/.
        assertEquals(List.of("USD", "EUR", "GBP", "JPY", "CHF", "AUD", "CAD", "PLN"), texts(table, R.id.title));
        // Values are shown without trailing zeros: "1" rather than "1.00", and "0.8".
        assertEquals(List.of("1", "0.86", "0.75", "155.42", "0.8", "1.52", "1.38", "3.64"), texts(table, R.id.value));

        // The focused field is the source and the other one is recomputed: 100 EUR gives 116.12
        // USD, and 50 USD gives 43.06 EUR back.
        first.requestFocus();
        first.setText("100");
        assertEquals("116.12", second.getText().toString());
        second.requestFocus();
        second.setText("50");
        assertEquals("43.06", first.getText().toString());
        // Empty or unreadable input clears the other field instead of showing zero.
        second.setText("");
        assertEquals("", first.getText().toString());
        second.setText("abc");
        assertEquals("", first.getText().toString());

        first.requestFocus();
        first.setText("10");
        // The swap exchanges the codes and keeps 10 in the first field, now in USD, recomputes it
        // to 8.61 EUR and stores both codes.
        page.findViewById(R.id.currencyChangeButton).performClick();
        assertEquals(List.of("USD", "EUR", "USD"), symbols(page));
        assertEquals("8.61", second.getText().toString());
        assertEquals("USD", BasePreferencesManager.getString("FIRST_CONVERTER_CURRENCY", ""));
        assertEquals("EUR", BasePreferencesManager.getString("SECOND_CONVERTER_CURRENCY", ""));

        // Picking JPY for the second field gives 10 USD as 1554.2, again without a trailing zero.
        page.findViewById(R.id.secondCurrencyWrapper).performClick();
        pick("JPY");
        assertEquals(List.of("USD", "JPY", "USD"), symbols(page));
        assertEquals("1554.2", second.getText().toString());
        assertEquals("JPY", BasePreferencesManager.getString("SECOND_CONVERTER_CURRENCY", ""));

        // With a GBP base, GBP shows 1 and the others show their value per pound, such as 1.33
        // USD. The table reloads, so the test waits.
        page.findViewById(R.id.tableCurrencyButton).performClick();
        pick("GBP");
        AppDriver.waitFor(() -> texts(table, R.id.value).get(0).equals("1.33"));
        assertEquals(List.of("1.33", "1.14", "1", "206.29", "1.06", "2.02", "1.83", "4.84"), texts(table, R.id.value));
        assertEquals(List.of("USD", "JPY", "GBP"), symbols(page));
        assertEquals("GBP", BasePreferencesManager.getString("TABLE_CONVERTER_CURRENCY", ""));
    }

    /** The first, second and table currency codes shown. */
    private static List<String> symbols(View page) {
        List<String> symbols = new ArrayList<>();
        for (int id : new int[]{R.id.firstCurrencySymbols, R.id.secondCurrencySymbols, R.id.tableCurrencyTitle})
            symbols.add(((TextView) page.findViewById(id)).getText().toString());
        return symbols;
    }

    @Test
    public void converterKeepsOnlyCurrenciesChosenInSettings() throws Exception {
        // Stored before opening, this list limits both the table and the currency pickers.
        BasePreferencesManager.setString("CONVERTER_CURRENCIES", "USD,GBP,JPY");
        Activity home = home(9);
        View page = page(home, CurrencyConverterView.class);
        RecyclerView table = page.findViewById(R.id.converterRecyclerView);
        AppDriver.waitFor(() -> table.isShown() && table.getChildCount() == 3);
        assertEquals(List.of("USD", "GBP", "JPY"), texts(table, R.id.title));
        // EUR, the stored first currency, is not offered any more: the first one offered takes its place and is stored.
        assertEquals(List.of("USD", "USD", "USD"), symbols(page));
        assertEquals("USD", BasePreferencesManager.getString("FIRST_CONVERTER_CURRENCY", ""));

        page.findViewById(R.id.firstCurrencyWrapper).performClick();
        View picker = AppDriver.dialog().getWindow().getDecorView();
        assertTrue(AppDriver.shows(picker, "GBP") && AppDriver.shows(picker, "JPY"));
        assertFalse(AppDriver.shows(picker, "EUR"));
    }

    @Test
    public void backendErrorsShowTheirMessageAndReloadRecovers() throws Exception {
        // Home opens first, and the status changes before each tab opens, so each page's first
        // load meets that status.
        Activity home = AppDriver.home().get();
        BackendServer.setStatus(403);
        View signals = page(open(home, 4), SignalsListView.class);
        AppDriver.waitFor(() -> signals.findViewById(R.id.network_error_layout).isShown());
        assertEquals(home.getString(R.string.no_access), ((TextView) signals.findViewById(R.id.error_title)).getText().toString());
        // After status 0 is set, reload brings the four signal rows back.
        BackendServer.setStatus(0);
        signals.findViewById(R.id.reload_network_button).performClick();
        AppDriver.waitFor(() -> ((RecyclerView) signals.findViewById(R.id.signalsRecyclerView)).getChildCount() == 4);

        BackendServer.setStatus(-1);
        View market = page(open(home, 5), MarketListView.class);
        AppDriver.waitFor(() -> market.findViewById(R.id.network_error_layout).isShown());
        assertEquals(home.getString(R.string.connection_error), ((TextView) market.findViewById(R.id.error_title)).getText().toString());

        BackendServer.setStatus(500);
        View converter = page(open(home, 9), CurrencyConverterView.class);
        AppDriver.waitFor(() -> converter.findViewById(R.id.network_error_layout).isShown());
        // Status 500 shows the vote_condition_unknown message.
        assertEquals(home.getString(R.string.vote_condition_unknown), ((TextView) converter.findViewById(R.id.error_title)).getText().toString());
    }

    @Test
    public void rulesConversionAndDroppedPairs() {
        // Typed amounts: a decimal comma, a leading point and extra points are read as the code says.
        assertEquals("3", Helper.recalculateCurrencyValue("1,5", 1f, 2f));
        assertEquals("1.5", Helper.recalculateCurrencyValue(".5", 1f, 3f));
        // Extra points are dropped after the first, so "1.2.3" reads as 1.23. A result that rounds
        // to zero at two places, such as 0.001, comes back empty.
        assertEquals("1.23", Helper.recalculateCurrencyValue("1.2.3", 1f, 1f));
        assertEquals("", Helper.recalculateCurrencyValue("0.001", 1f, 1f));
        // The default locale is saved and restored in finally, so later tests keep their own.
        Locale locale = Locale.getDefault();
        try {
            // A locale writing decimal commas still gives points, and still an empty zero.
            Locale.setDefault(Locale.GERMANY);
            assertEquals("12.5", Helper.recalculateCurrencyValue("25", 2f, 1f));
            assertEquals("", Helper.recalculateCurrencyValue("0.001", 1f, 1f));
        } finally {
            Locale.setDefault(locale);
        }

        // Pairs whose buyers round to 0 % are left out; a pair with no "pairName" is named by its key.
        MarketListResponse market = ApiParseManager.parseMarket("{\"items\":{"
                + "\"AUDCAD\":{\"pairName\":\"AUDCAD\",\"buy\":40,\"sell\":9960},"
                + "\"EURGBP\":{\"buy\":5,\"sell\":0},"
                + "\"NZDUSD\":{\"pairName\":\"NZDUSD\",\"buy\":0,\"sell\":0}}}");
        assertEquals(1, market.getCondition());
        // Only EURGBP stays: AUDCAD's 40 buyers against 9960 sellers are 0.4 %, which rounds to 0,
        // and NZDUSD has none.
        assertEquals(1, market.items.size());
        assertEquals("EURGBP", market.items.get(0).getPairName());
        // EURGBP's 5 buyers and 0 sellers give 100 and 0 percent.
        assertEquals(List.of(100, 0), List.of(market.items.get(0).getBuyPercent(), market.items.get(0).getSellPercent()));
    }
}
