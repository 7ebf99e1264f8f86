/*
 * Drives the app through AppDriver from the launcher's home screen into the calendar, interest,
 * holidays, dividends and strategies tabs, then reads what is on screen by walking the decor view
 * tree with views, texts and text. Every UI check polls with until, which idles the main looper in
 * 50 ms steps, because loads and fragment commits finish on later looper passes. Expected dates
 * come from day, relative to today, so BackendServer's data must be laid out around the current
 * date. The last four tests skip the UI: they call ApiParseManager parsers directly, or wire
 * interactors to a Proxy output that records each callback in a BlockingQueue, which next reads
 * back in call order.
 */
package com.wellelia.main.code.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.activity.ViewCalendarRouterActivity;
import com.wellelia.main.activity.ViewInterestRouterActivity;
import com.wellelia.main.activity.ViewStrategiesRouterActivity;
import com.wellelia.main.code.fragments.calendarListFragment.CalendarListInteractor;
import com.wellelia.main.code.fragments.calendarListFragment.interfaces.ICalendarListOutput;
import com.wellelia.main.code.fragments.fixDatesListFragment.FixDatesListInteractor;
import com.wellelia.main.code.fragments.fixDatesListFragment.interfaces.IFixDatesListOutput;
import com.wellelia.main.code.fragments.holidaysListFragment.HolidaysListInteractor;
import com.wellelia.main.code.fragments.holidaysListFragment.interfaces.IHolidaysListOutput;
import com.wellelia.main.code.fragments.interestListFragment.InterestListInteractor;
import com.wellelia.main.code.fragments.interestListFragment.interfaces.IInterestListOutput;
import com.wellelia.main.code.fragments.strategiesListFragment.StrategiesListInteractor;
import com.wellelia.main.code.fragments.strategiesListFragment.interfaces.IStrategiesListOutput;
import com.wellelia.main.code.interfaces.IHolidaysCallback;
import com.wellelia.main.code.managers.ApiParseManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.objects.CalendarInfoElement;
import com.wellelia.main.code.objects.CalendarListElement;
import com.wellelia.main.code.objects.FixDatesListElement;
import com.wellelia.main.code.objects.HolidaysListElement;
import com.wellelia.main.code.objects.InterestListElement;
import com.wellelia.main.code.views.AdjustableImageView;
import com.wellelia.main.code.views.HolidaysCalendarView;
import com.wellelia.stub.backend.BackendServer;

import io.reactivex.disposables.CompositeDisposable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Economic calendar and its events, holidays, interest rates, dividends and strategies, from the
 * launcher against the stand-in backend, and the day, filter, grid, sorting and paging rules.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class CalendarAndRatesJobsTest {

    @Before
    public void setUp() {
        // Each test then sets BackendServer status and BasePreferencesManager values itself, so it
        // relies on this call running first.
        AppDriver.reset();
    }

    @Test
    public void calendarShowsOneDayByTimeAndMovesByArrowsAndPicker() throws Exception {
        // openTab does not wait for the page, so shown polls below until the calendar list is on
        // screen.
        Activity home = openTab(6);
        RecyclerView list = shown(home, R.id.calendarRecyclerView);
        // The adapter count of 7 exceeds the four timed event rows, so the adapter also holds rows
        // of other kinds. Waiting on both the count and the bound time texts ensures the rows are
        // laid out, not just delivered.
        until(() -> list.getAdapter().getItemCount() == 7 && texts(list, R.id.time).size() >= 4);
        // day(0, "d MMMM") formats today in Locale.US, for example "2 March", which is how the
        // header names the selected day.
        assertEquals(day(0, "d MMMM"), text(home, R.id.dateMonth));
        assertEquals(Arrays.asList("08:30", "10:00", "13:30", "15:00"), texts(list, R.id.time));
        assertEquals(Arrays.asList("Retail Sales m/m", "ZEW Economic Sentiment", "Core CPI m/m", "Crude Oil Inventories"), texts(list, R.id.title));
        // text takes the first shown match in tree order, so these five fields all come from the
        // first event row, the 08:30 Retail Sales.
        assertEquals(Arrays.asList("United Kingdom", "Medium", "0.3%", "0.4%", "0.2%"), Arrays.asList(text(list, R.id.country),
                text(list, R.id.priorityTitle), text(list, R.id.previous), text(list, R.id.actual), text(list, R.id.forecast)));
        ImageView flag = list.findViewById(R.id.flag);
        // The flag passes whether the row sets it as a drawable or as a background.
        assertTrue(flag.getDrawable() != null || flag.getBackground() != null);

        // The next day has two adapter rows but only one titled event, whose actual value is shown
        // as "-".
        shown(home, R.id.nextDay).performClick();
        until(() -> text(home, R.id.dateMonth).equals(day(1, "d MMMM")) && list.getAdapter().getItemCount() == 2 && texts(list, R.id.title).size() == 1);
        assertEquals(Arrays.asList("PPI m/m", "-"), Arrays.asList(text(list, R.id.title), text(list, R.id.actual)));
        shown(home, R.id.previousDay).performClick();
        until(() -> text(home, R.id.dateMonth).equals(day(0, "d MMMM")) && list.getAdapter().getItemCount() == 7);
        // A second step back from today lands on yesterday, whose only event is Fed Chair Speaks.
        shown(home, R.id.previousDay).performClick();
        until(() -> list.getAdapter().getItemCount() == 2 && texts(list, R.id.title).equals(Arrays.asList("Fed Chair Speaks")));

        shown(home, R.id.dateButton).performClick();
        // The picker is a DialogFragment looked up by its tag; getDialog() stays null until the
        // fragment has been committed and its dialog created on a later pass.
        until(() -> picker(home) != null && picker(home).getDialog() != null);
        LocalDate today = LocalDate.now();
        // onDayOfMonthSelected takes a zero-based month, hence getMonthValue() - 1. Picking today
        // and pressing OK must bring back today's seven rows.
        picker(home).onDayOfMonthSelected(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        picker(home).getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        until(() -> text(home, R.id.dateMonth).equals(day(0, "d MMMM")) && list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void calendarEventShowsItsFieldsDescriptionAndHistoryNewestFirst() throws Exception {
        Activity home = openTab(6);
        RecyclerView list = shown(home, R.id.calendarRecyclerView);
        until(() -> texts(list, R.id.title).size() >= 1);
        // Child 1 opens Retail Sales, the first titled row, so child 0 is a row of another kind.
        list.getChildAt(1).performClick();
        // AppDriver.follow hands back the activity that the click started.
        Activity event = AppDriver.follow();
        assertTrue(event instanceof ViewCalendarRouterActivity);
        RecyclerView history = event.findViewById(R.id.calendarRecyclerView);
        // The event screen reuses the calendarRecyclerView id for its history list, which has two
        // dated rows.
        until(() -> texts(history, R.id.date).size() == 2);
        assertEquals(Arrays.asList("Retail Sales m/m", "Change in the total value of sales at the retail level.", "United Kingdom", "08:30", "Medium"),
                Arrays.asList(text(event, R.id.title), text(event, R.id.description), text(event, R.id.country), text(event, R.id.time), text(event, R.id.priorityTitle)));
        assertEquals(Arrays.asList("0.3%", "0.4%", "0.2%"), Arrays.asList(text(event, R.id.previous), text(event, R.id.actual), text(event, R.id.forecast)));
        // The history is newest first: today's entry, then the one 31 days earlier, whose previous
        // value was -0.1%.
        assertEquals(Arrays.asList(day(0, "yyyy-MM-dd"), day(-31, "yyyy-MM-dd")), texts(history, R.id.date));
        assertEquals(Arrays.asList("0.3%", "-0.1%"), texts(history, R.id.previous));
    }

    @Test
    public void holidaysGridShowsFlagsAndCounterOpensTheDayAndChangesMonth() throws Exception {
        Activity home = openTab(8);
        View grid = shown(home, R.id.body_container);
        String today = String.valueOf(LocalDate.now().getDayOfMonth());
        // cell matches only full-alpha day numbers, so a greyed day of a neighbour month with the
        // same number is never chosen. Four children means the number, two flag images and a
        // counter.
        until(() -> cell(grid, today) != null && cell(grid, today).getChildCount() == 4);
        ViewGroup todayCell = cell(grid, today);
        assertTrue(todayCell.getChildAt(1) instanceof ImageView && todayCell.getChildAt(2) instanceof ImageView);
        // The cell draws two flags, and the day dialog below lists four holidays, so the counter
        // shows the remaining two as "+2".
        assertEquals("+2", ((TextView) todayCell.getChildAt(3)).getText().toString());
        assertMonth(home, YearMonth.now());

        // Tapping a day cell opens the day dialog, which is found by its
        // "HolidaysListDialogFragment" tag.
        todayCell.performClick();
        until(() -> dayDialog(home) != null && dayDialog(home).getDialog() != null);
        Dialog dialog = dayDialog(home).getDialog();
        RecyclerView holidays = dialog.findViewById(R.id.holidaysRecyclerView);
        until(() -> holidays.getAdapter().getItemCount() == 4);
        // The day number and the full US weekday name, for example "Monday", are read from the
        // dialog's own decor view, not from the activity's.
        assertEquals(Arrays.asList(today, LocalDate.now().getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US)),
                Arrays.asList(text(dialog.getWindow().getDecorView(), R.id.dayView), text(dialog.getWindow().getDecorView(), R.id.dayOfWeek)));
        // The dialog is closed before the grid is tapped again.
        dialog.dismiss();

        // The last greyed day belongs to the next month when the grid ends with one, else to the previous.
        List<View> otherDays = views(grid).stream().filter(v -> v instanceof TextView && v.getAlpha() < 1f).collect(Collectors.toList());
        // views lists the grid in tree order, so the last greyed cell sits at the end of the grid
        // when trailing next-month days exist.
        TextView other = (TextView) otherDays.get(otherDays.size() - 1);
        // Trailing days of the previous month come just before the 1st and are always high
        // numbers, such as 26 to 31. Early next-month days are 1 to 6, so any number below 15
        // means the next month.
        boolean next = Integer.parseInt(other.getText().toString()) < 15;
        ((View) other.getParent()).performClick();
        // Tapping a neighbour-month day moves the header to that month.
        assertMonth(home, YearMonth.now().plusMonths(next ? 1 : -1));
        // In this month mode the day arrows step whole months, so the opposite arrow returns to
        // the current month.
        shown(home, next ? R.id.previousDay : R.id.nextDay).performClick();
        assertMonth(home, YearMonth.now());
        // The current month's cells are rebuilt after the move back, so the test waits again for
        // today's flags and counter.
        until(() -> cell(grid, today) != null && cell(grid, today).getChildCount() == 4);

        shown(home, R.id.dateButton).performClick();
        // The month picker is a plain Dialog rather than a fragment, so it is taken from
        // ShadowDialog.getLatestDialog.
        Dialog monthPicker = ShadowDialog.getLatestDialog();
        // Fourteen months on always crosses a year, so both pickers are set. From November, for
        // example, it is January two years later, and the month picker is then set to 12 while
        // other months get their number minus one.
        YearMonth picked = YearMonth.now().plusMonths(14);
        ((NumberPicker) monthPicker.findViewById(R.id.monthPickerView)).setValue(picked.getMonthValue() == 1 ? 12 : picked.getMonthValue() - 1);
        ((NumberPicker) monthPicker.findViewById(R.id.yearPickerView)).setValue(picked.getYear());
        // OK applies the picked month, and assertMonth polls until both header texts match.
        monthPicker.findViewById(R.id.okButtonView).performClick();
        assertMonth(home, picked);
    }

    @Test
    public void interestRatesShowNewestChangeFirstAndOpenHistoryFromTheList() throws Exception {
        Activity home = openTab(7);
        RecyclerView list = shown(home, R.id.interestRecyclerView);
        until(() -> texts(list, R.id.title).size() >= 3);
        // Banks come newest change first, as the parse test below shows: the Bank of England
        // changed 5 days ago.
        assertEquals(Arrays.asList("Bank of England", "Federal Reserve", "European Central Bank"), texts(list, R.id.title).subList(0, 3));
        // The rate and the "d MMM yyyy" date come from the first row, the Bank of England.
        assertEquals(Arrays.asList("3.75", day(-5, "d MMM yyyy")), Arrays.asList(text(list, R.id.rate), text(list, R.id.date)));

        // The history comes from the list's data, so it shows with the backend down.
        BackendServer.setStatus(-1);
        // Child 1 is the Bank of England, the first titled row, as in the calendar list.
        list.getChildAt(1).performClick();
        Activity bank = AppDriver.follow();
        assertTrue(bank instanceof ViewInterestRouterActivity);
        RecyclerView history = bank.findViewById(R.id.interestRecyclerView);
        // The three history entries run newest first, 5, 47 and 96 days back, with rates 3.75,
        // 4.00 and 4.25.
        until(() -> texts(history, R.id.date).size() == 3);
        assertEquals(Arrays.asList("Bank of England", "United Kingdom", "3.75"),
                Arrays.asList(text(bank, R.id.title), text(bank, R.id.country), text(bank, R.id.rate)));
        assertEquals(Arrays.asList(day(-5, "yyyy-MM-dd"), day(-47, "yyyy-MM-dd"), day(-96, "yyyy-MM-dd")), texts(history, R.id.date));
        assertEquals(Arrays.asList("3.75", "4.00", "4.25"), texts(history, R.id.rates));
    }

    @Test
    public void dividendsGroupPayoutsUnderDatesAndPageToTheEnd() throws Exception {
        Activity home = openTab(10);
        RecyclerView list = shown(home, R.id.fixDatesRecyclerView);
        // Titles mix date headers and company rows, newest date first: a header, then its payouts,
        // then the next header. At least eight are needed for the sublist below.
        until(() -> texts(list, R.id.title).size() >= 8);
        assertEquals(Arrays.asList(day(5, "d MMMM yyyy"), "Harbor Foods", day(2, "d MMMM yyyy"), "Northwind Energy",
                day(0, "d MMMM yyyy"), "Alpine Rail", "Blue Quay Bank", day(-1, "d MMMM yyyy")), texts(list, R.id.title).subList(0, 8));
        // The payout and price come from the first company row, Harbor Foods.
        assertEquals(Arrays.asList("0.15 USD", "20.00 USD"), Arrays.asList(text(list, R.id.payout), text(list, R.id.price)));

        // 22 payouts under 21 dates, over two pages and an empty third.
        until(() -> {
            // Scrolling to the last row on each poll makes the list ask for the next page. The
            // count settles at 43, which is 21 date headers plus 22 payouts, once the empty third
            // page removes the loading row.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 43;
        });
        List<String> titles = texts(list, R.id.title);
        // The list ends with the oldest date, 300 days back, and its single payout.
        assertEquals(Arrays.asList(day(-300, "d MMMM yyyy"), "Harbor Foods"), titles.subList(titles.size() - 2, titles.size()));
    }

    @Test
    public void strategiesListOpensAStrategyAndItsImageFullScreen() throws Exception {
        Activity home = openTab(11);
        RecyclerView list = shown(home, R.id.strategiesRecyclerView);
        until(() -> texts(list, R.id.title).size() >= 2);
        assertEquals(Arrays.asList("Trend rider 1", "Range fader 1"), texts(list, R.id.title).subList(0, 2));
        // In the list row the timeframe carries a "Timeframe:" prefix with two spaces, while the
        // strategy screen shows just "M15".
        assertEquals("Timeframe:  M15", text(list, R.id.timeframe));

        list.getChildAt(0).performClick();
        Activity strategy = AppDriver.follow();
        assertTrue(strategy instanceof ViewStrategiesRouterActivity);
        View root = strategy.getWindow().getDecorView();
        // A shown AdjustableImageView means the strategy content, including its image, has been
        // built.
        until(() -> views(root).stream().anyMatch(v -> v instanceof AdjustableImageView && v.isShown()));
        assertEquals(Arrays.asList("Trend rider 1", "M15"), Arrays.asList(text(strategy, R.id.title), text(strategy, R.id.timeframe)));
        // The TextViews under contentView, in tree order, are the strategy's body paragraphs.
        List<String> body = views(strategy.findViewById(R.id.contentView)).stream().filter(v -> v instanceof TextView)
                .map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
        assertEquals(Arrays.asList("Enter when MACD confirms the direction.", "Stop below the last swing.", "Take profit at twice the risk."), body);

        // Tapping the image adds the "ImageViewFragment". The test waits until the fragment is
        // visible and its first child ImageView holds a drawable.
        views(root).stream().filter(v -> v instanceof AdjustableImageView).findFirst().get().performClick();
        until(() -> image(strategy) != null && image(strategy).isVisible()
                && ((ImageView) ((ViewGroup) image(strategy).getView()).getChildAt(0)).getDrawable() != null);
        // The first back press only removes the image fragment and leaves the activity running;
        // the second back press finishes it.
        strategy.onBackPressed();
        until(() -> image(strategy) == null);
        assertFalse(strategy.isFinishing());
        strategy.onBackPressed();
        assertTrue(strategy.isFinishing());

        // 22 strategies over two pages; the empty third drops the loading row.
        until(() -> {
            // The paging works as for dividends: 22 rows once the empty third page drops the
            // loading row. "Trend rider 4" proves that later pages were appended to the first.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 22 && texts(list, R.id.title).contains("Trend rider 4");
        });
    }

    @Test
    public void calendarKeepsOnlyTheDayByTimeAndHistoriesGoNewestFirst() {
        // parseCalendarForDay returns a Single, which blockingGet waits on. It keeps only items
        // whose time falls on the given day, counting midnight at its start but not 00:15 of the
        // next day, and orders them by time.
        ArrayList<CalendarListElement> day = ApiParseManager.parseCalendarForDay("{\"items\": {"
                + "\"1\": {\"id\": \"1\", \"time\": \"2026-03-02 09:00:00\", \"event\": \"late\"},"
                + "\"2\": {\"id\": \"2\", \"time\": \"2026-03-01 18:00:00\", \"event\": \"day before\"},"
                + "\"3\": {\"id\": \"3\", \"time\": \"2026-03-02 00:00:00\", \"event\": \"early\"},"
                + "\"4\": {\"id\": \"4\", \"time\": \"2026-03-03 00:15:00\", \"event\": \"day after\"}}}", "2026-03-02").blockingGet().items;
        assertEquals(Arrays.asList("early", "late"), day.stream().map(CalendarListElement::getEvent).collect(Collectors.toList()));

        // parseCalendarInfo returns at once and orders the events by time_value, newest first.
        ArrayList<CalendarInfoElement> history = ApiParseManager.parseCalendarInfo("{\"id\": \"9\", \"events\": [{\"time_value\": \"2026-01-14\"},"
                + " {\"time_value\": \"2026-03-14\"}, {\"time_value\": \"2026-02-14\"}]}").items;
        assertEquals(Arrays.asList("2026-03-14", "2026-02-14", "2026-01-14"), history.stream().map(CalendarInfoElement::getTime).collect(Collectors.toList()));

        // parseInterestList orders banks by modification_date, newest first, giving B, C, A.
        ArrayList<InterestListElement> banks = ApiParseManager.parseInterestList("{\"items\": [{\"bank\": \"A\", \"modification_date\": \"2026-01-05\"},"
                + " {\"bank\": \"B\", \"modification_date\": \"2026-03-01\"}, {\"bank\": \"C\", \"modification_date\": \"2026-02-10\"}]}").items;
        assertEquals(Arrays.asList("B", "C", "A"), banks.stream().map(InterestListElement::getBank).collect(Collectors.toList()));
    }

    @Test
    public void monthGridLabelsDaysOfTheNeighbourMonthsAndRoutesTheirTaps() throws Exception {
        BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();
        // The grid is built directly on the application context, with no activity, so its setData
        // and callbacks are tested alone.
        HolidaysCalendarView grid = new HolidaysCalendarView(RuntimeEnvironment.getApplication(), new CompositeDisposable(), () -> { });
        grid.setCallback(output(IHolidaysCallback.class, calls));
        ArrayList<HolidaysListElement> holidays = new ArrayList<>();
        holidays.add(new HolidaysListElement(10, "2026-08-10", "us", "United States", "USD", "NYSE", "Market holiday", "en"));
        View body = grid.findViewById(R.id.body_container);

        // August 2026 starts on a Saturday: six rows, 26 to 31 July before it and 1 to 5 September after.
        grid.setData("2026-08", holidays);
        // setData rebuilds the body on a later looper pass, so the test waits until body holds the
        // single new month table.
        until(() -> ((ViewGroup) body).getChildCount() == 1);
        List<String> days = views(body).stream().filter(v -> v instanceof TextView).map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
        // 42 cells are six rows of seven.
        assertEquals(42, days.size());
        // Weeks run Sunday to Saturday, so a month starting on Saturday puts its 1st in the
        // seventh column, after six days of the previous month.
        assertEquals(Arrays.asList("26", "27", "28", "29", "30", "31", "1"), days.subList(0, 7));
        // Cells 36 to 41 end the grid: the month's 31st, then 1 to 5 of the next month fill the
        // last row.
        assertEquals(Arrays.asList("31", "1", "2", "3", "4", "5"), days.subList(36, 42));
        ((View) views(body).stream().filter(v -> v instanceof TextView).findFirst().get().getParent()).performClick();
        ((View) views(body).stream().filter(v -> v instanceof TextView).reduce((a, b) -> b).get().getParent()).performClick();
        // Taps on neighbour-month days reach the callback with the day number: 26 through
        // onClickPreviousMonthDay and 5 through onClickNextMonthDay. The proxy records each call
        // as its method name followed by its arguments.
        assertEquals(Arrays.asList(Arrays.asList("onClickPreviousMonthDay", 26), Arrays.asList("onClickNextMonthDay", 5)), Arrays.asList(next(calls), next(calls)));

        // February 2026 starts on a Sunday and has 28 days: four full rows of its own.
        grid.setData("2026-02", new ArrayList<>(Arrays.asList(new HolidaysListElement(11, "2026-02-11", "gb", "United Kingdom", "GBP", "LSE", "Bank holiday", "en"))));
        // Each child of the month table is a row, so 4 means the 28 days fill exactly four rows.
        until(() -> ((ViewGroup) body).getChildCount() == 1 && ((ViewGroup) ((ViewGroup) body).getChildAt(0)).getChildCount() == 4);
        List<View> cells = views(body).stream().filter(v -> v instanceof TextView).collect(Collectors.toList());
        // Cells 0 and 27 are the 1st and the 28th, and no cell is greyed because there are no
        // neighbour days.
        assertEquals(Arrays.asList("1", "28"), Arrays.asList(((TextView) cells.get(0)).getText().toString(), ((TextView) cells.get(27)).getText().toString()));
        assertTrue(cells.stream().allMatch(v -> v.getAlpha() == 1f));

        // March 2026 has the same exchange and 31 days: five rows. April 2026 has no holidays and still gets its grid.
        grid.setData("2026-03", new ArrayList<>(Arrays.asList(new HolidaysListElement(12, "2026-03-11", "gb", "United Kingdom", "GBP", "LSE", "Bank holiday", "en"))));
        // March starts on Sunday like February, so its 31 days take five rows.
        until(() -> ((ViewGroup) body).getChildCount() == 1 && ((ViewGroup) ((ViewGroup) body).getChildAt(0)).getChildCount() == 5);
        grid.setData("2026-04", new ArrayList<>());
        // An empty holiday list still builds a grid; April's 30th appears at full alpha as a day
        // of the shown month.
        until(() -> ((ViewGroup) body).getChildCount() == 1 && views(body).stream().anyMatch(v -> v instanceof TextView && "30".equals(((TextView) v).getText().toString()) && v.getAlpha() == 1f));
    }

    @Test
    public void settingsFiltersShapeTheRequests() throws Exception {
        BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();
        // Interactors run here without any view; setOutput connects the recording proxy in place
        // of the page.
        CalendarListInteractor calendar = new CalendarListInteractor();
        calendar.setOutput(output(ICalendarListOutput.class, calls));
        BasePreferencesManager.setString("CALENDAR_COUNTRIES", "us");
        BasePreferencesManager.setString("CALENDAR_PRIORITY", "3");
        // With countries "us" and priority "3", only Core CPI m/m is left among today's events.
        calendar.getItems(day(0, "yyyy-MM-dd"));
        List<Object> call = next(calls);
        // Index 0 of a recorded call is the method name, so get(1) is the first argument, here the
        // event list.
        assertEquals(Arrays.asList("Core CPI m/m"), ((List<?>) call.get(1)).stream().map(e -> ((CalendarListElement) e).getEvent()).collect(Collectors.toList()));
        BasePreferencesManager.setString("CALENDAR_COUNTRIES", "nz");
        BasePreferencesManager.setString("CALENDAR_PRIORITY", "1");
        calendar.getItems(day(0, "yyyy-MM-dd"));
        // When the filters match nothing, the interactor calls setEmpty with no arguments instead
        // of passing an empty list.
        assertEquals(Arrays.asList("setEmpty"), next(calls));

        HolidaysListInteractor holidays = new HolidaysListInteractor();
        holidays.setOutput(output(IHolidaysListOutput.class, calls));
        BasePreferencesManager.setString("HOLIDAYS_COUNTRIES", "us,gb");
        holidays.getItems(day(0, "yyyy-MM"));
        // The holiday items keep only the codes listed in HOLIDAYS_COUNTRIES. Both must appear,
        // and no other code may.
        List<String> countries = ((List<?>) next(calls).get(1)).stream().map(e -> ((HolidaysListElement) e).getCountryCode()).collect(Collectors.toList());
        assertTrue(countries.containsAll(Arrays.asList("us", "gb")) && countries.stream().allMatch(c -> c.equals("us") || c.equals("gb")));

        // Last week: today and the six days before it.
        FixDatesListInteractor dividends = new FixDatesListInteractor();
        dividends.setOutput(output(IFixDatesListOutput.class, calls));
        // With this interval the items run from today back six days, newest first. Today appears
        // twice because it has two payouts.
        BasePreferencesManager.setInt("DIVIDENDS_DATE_INTERVAL", 3);
        dividends.getItems();
        assertEquals(Arrays.asList(day(0, "yyyy-MM-dd"), day(0, "yyyy-MM-dd"), day(-1, "yyyy-MM-dd"), day(-2, "yyyy-MM-dd"), day(-4, "yyyy-MM-dd"), day(-6, "yyyy-MM-dd")),
                ((List<?>) next(calls).get(1)).stream().map(e -> ((FixDatesListElement) e).getDate()).collect(Collectors.toList()));
        // This interval is set together with a from/to range in which no payouts fall, so the
        // request ends in onItemsEmpty.
        BasePreferencesManager.setInt("DIVIDENDS_DATE_INTERVAL", 4);
        BasePreferencesManager.setString("DIVIDENDS_DATE_FROM", "2001-01-01");
        BasePreferencesManager.setString("DIVIDENDS_DATE_TO", "2001-01-31");
        dividends.getItems();
        assertEquals(Arrays.asList("onItemsEmpty"), next(calls));
    }

    @Test
    public void refusedAndLostRequestsReportTheirMessage() throws Exception {
        BlockingQueue<List<Object>> calls = new LinkedBlockingQueue<>();
        CalendarListInteractor calendar = new CalendarListInteractor();
        calendar.setOutput(output(ICalendarListOutput.class, calls));
        HolidaysListInteractor holidays = new HolidaysListInteractor();
        holidays.setOutput(output(IHolidaysListOutput.class, calls));
        InterestListInteractor interest = new InterestListInteractor();
        interest.setOutput(output(IInterestListOutput.class, calls));
        FixDatesListInteractor dividends = new FixDatesListInteractor();
        dividends.setOutput(output(IFixDatesListOutput.class, calls));
        StrategiesListInteractor strategies = new StrategiesListInteractor();
        strategies.setOutput(output(IStrategiesListOutput.class, calls));
        // Each pair holds a BackendServer status and the string resource that every interactor
        // must report for it: 403 gives no_access and -1 gives connection_error.
        for (int[] status : new int[][]{{403, R.string.no_access}, {-1, R.string.connection_error}}) {
            BackendServer.setStatus(status[0]);
            calendar.getItems(day(0, "yyyy-MM-dd"));
            holidays.getItems(day(0, "yyyy-MM"));
            interest.getItems();
            dividends.getItems();
            strategies.getItems();
            // The five interactors each report one onItemsFail with that message id. All five
            // calls are identical, so their order in the queue does not matter.
            for (int i = 0; i < 5; i++) assertEquals(Arrays.asList("onItemsFail", status[1]), next(calls));
        }
    }

    private static Activity openTab(int position) throws Exception {
        // AppDriver.home() yields the home activity through get(), as the signals tests describe,
        // logging in through the launcher's form.
        Activity home = AppDriver.home().get();
        AppDriver.tab(home, position);
        return home;
    }

    /** Runs the main looper, its clock moving, until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each poll advances the main looper by 50 ms of its clock, so posted and delayed work
        // runs. AppDriver.waitFor repeats the poll until the condition is true.
        AppDriver.waitFor(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                return condition.getAsBoolean();
            } catch (RuntimeException notYet) {
                return false;
            }
        });
    }

    private static <T extends View> T shown(Activity activity, int id) throws InterruptedException {
        // Pages of other tabs can hold views with the same id, so only a view that is actually
        // shown counts.
        until(() -> views(activity.getWindow().getDecorView()).stream().anyMatch(v -> v.getId() == id && v.isShown()));
        @SuppressWarnings("unchecked")
        T view = (T) views(activity.getWindow().getDecorView()).stream().filter(v -> v.getId() == id && v.isShown()).findFirst().get();
        return view;
    }

    /**
     * The walk is a depth-first pre-order with the root first. The helpers rely on this order for
     * "first match" and "last greyed cell".
     */
    private static List<View> views(View root) {
        List<View> result = new ArrayList<>();
        result.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) result.addAll(views(((ViewGroup) root).getChildAt(i)));
        }
        return result;
    }

    private static List<String> texts(View root, int id) {
        // Matching views are cast to TextView, so an id on another view type throws, which inside
        // until simply means not ready.
        return views(root).stream().filter(v -> v.getId() == id && v.isShown()).map(v -> ((TextView) v).getText().toString()).collect(Collectors.toList());
    }

    private static String text(View root, int id) {
        // get(0) throws when nothing matches; inside until that means retry, and outside it fails
        // the test.
        return texts(root, id).get(0);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String day(int shift, String pattern) {
        // Locale.US keeps month and day names in English whatever the default locale. A negative
        // shift gives past days, for example -31 for the history entry a month back.
        return LocalDate.now().plusDays(shift).format(DateTimeFormatter.ofPattern(pattern, Locale.US));
    }

    private static void assertMonth(Activity home, YearMonth month) throws InterruptedException {
        // The month header splits into a full month name and a separate year view, and both must
        // match.
        until(() -> text(home, R.id.dateMonth).equals(month.getMonth().getDisplayName(TextStyle.FULL, Locale.US))
                && text(home, R.id.dateYear).equals(String.valueOf(month.getYear())));
    }

    /** The day cell of this month showing the given number. */
    private static ViewGroup cell(View grid, String day) {
        // Alpha 1 tells the shown month's days from greyed neighbour days. The method returns the
        // number's parent cell, or null before the grid is built.
        return (ViewGroup) views(grid).stream().filter(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(day) && v.getAlpha() == 1f)
                .map(View::getParent).findFirst().orElse(null);
    }

    private static DatePickerDialog picker(Activity home) {
        // The lookup returns null until the picker has been shown.
        return (DatePickerDialog) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("CalendarDatePickerDialog");
    }

    private static DialogFragment dayDialog(Activity home) {
        return (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("HolidaysListDialogFragment");
    }

    private static Fragment image(Activity strategy) {
        return ((FragmentActivity) strategy).getSupportFragmentManager().findFragmentByTag("ImageViewFragment");
    }

    /** An output that records each call as its method name followed by its arguments. */
    private static <T> T output(Class<T> type, BlockingQueue<List<Object>> calls) {
        // Every method of the interface is implemented by recording its name and arguments and
        // returning null. The queue accepts calls from any thread the interactor answers on.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            List<Object> call = new ArrayList<>();
            call.add(method.getName());
            if (args != null) call.addAll(Arrays.asList(args));
            calls.add(call);
            return null;
        }));
    }

    private static List<Object> next(BlockingQueue<List<Object>> calls) throws InterruptedException {
        // Interactors answer asynchronously, so the test waits up to 20 seconds. A missing
        // callback then fails with this message instead of hanging.
        List<Object> call = calls.poll(20, TimeUnit.SECONDS);
        assertNotNull("no call from the interactor", call);
        return call;
    }
}
