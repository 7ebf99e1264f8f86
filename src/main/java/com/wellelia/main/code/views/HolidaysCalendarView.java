/*
 * Shows one month as a grid of day cells with country flags for holidays, filling the first and
 * last weeks with faded days from the neighboring months. setData parses a yyyy-MM string into
 * calendar, stores the holiday list and calls render. render builds a TableLayout inside an RxJava
 * Single on the io scheduler and adds it to body_container on the main thread. Cell clicks go to
 * the IHolidaysCallback set before rendering, and IHolidaysActions is told when a table has been
 * shown. The weekday order computed once in fillWeekdayHeaders sets the column order of every row.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelia.main.R;
import com.wellelia.main.code.interfaces.IHolidaysActions;
import com.wellelia.main.code.interfaces.IHolidaysCalendar;
import com.wellelia.main.code.interfaces.IHolidaysCallback;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.HolidaysListElement;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HolidaysCalendarView extends FrameLayout implements IHolidaysCalendar {
    private boolean isCurrentMonth = false;
    private int today = 1;
    private ArrayList<HolidaysListElement> holidays;
    private Calendar calendar;
    private IHolidaysCallback callback;
    /**
     * Calendar weekday constants in column order, starting with the locale's first day of the
     * week; buildCalendarTable walks it for every row.
     */
    private int[] weekdayOrder;

    /**
     * Set once a table has been emitted and cleared when the old table is removed; setData uses it
     * to skip rebuilding an unchanged month.
     */
    private boolean rendered = false;
    /**
     * render adds its subscription here, and only the three-argument constructor assigns it.
     */
    private CompositeDisposable disposables;
    private Disposable renderDisposable;
    private IHolidaysActions actions;

    public HolidaysCalendarView(Context context) {
        super(context);
        init(context);
    }

    public HolidaysCalendarView(Context context, CompositeDisposable disposables, IHolidaysActions actions) {
        super(context);

        this.disposables = disposables;
        this.actions = actions;

        init(context);
    }

    public HolidaysCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void updateCurrentMonthState() {
        Calendar today = Calendar.getInstance();
        if(today.get(Calendar.MONTH) == this.calendar.get(Calendar.MONTH) && today.get(Calendar.YEAR) == this.calendar.get(Calendar.YEAR)) {
            this.isCurrentMonth = true;
            this.today = today.get(Calendar.DAY_OF_MONTH);
        } else {
            this.isCurrentMonth = false;
            this.today = 1;
        }
    }

    private boolean isSameHolidays(ArrayList<HolidaysListElement> list1, ArrayList<HolidaysListElement> list2) {
        // A null list on either side counts as different, so the first setData always renders;
        // otherwise the lists match when sizes and exchange names agree position by position, so
        // order matters.
        if(list1 == null || list2 == null)
            return false;
        if(list1.size() != list2.size())
            return false;

        boolean result = true;

        for(int idx=0; idx<list1.size(); idx++) {
            if(!list1.get(idx).getExchangeName().equals(list2.get(idx).getExchangeName()))
                result = false;
        }

        return result;
    }

    private boolean isSameMonth(String monthDate) {
        try {
            Calendar other = (Calendar) this.calendar.clone();
            // Only year and month are compared; a string that fails to parse counts as the same
            // month, so it cannot by itself force a rebuild.
            other.setTime(new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale()).parse(monthDate));
            return other.get(Calendar.MONTH) == this.calendar.get(Calendar.MONTH) && other.get(Calendar.YEAR) == this.calendar.get(Calendar.YEAR);
        } catch (Exception error) {
            return true;
        }
    }

    private ArrayList<HolidaysListElement> getHolidaysForDay(int day) {
        ArrayList<HolidaysListElement> result = new ArrayList<>();

        if(holidays == null || holidays.size() <= 0)
            return result;

        for(HolidaysListElement item : holidays) {
            if(item.getDay() == day)
                result.add(item);
        }

        return result;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.holidays_calendar_view, this);

        this.calendar = (Calendar) Calendar.getInstance().clone();

        fillWeekdayHeaders();
    }

    private void fillWeekdayHeaders() {
        int colorSecondary = ContextCompat.getColor(getContext(), R.color.colorSecondaryText);
        int colorRed = ContextCompat.getColor(getContext(), R.color.colorRedText);

        // getShortWeekdays is indexed by the Calendar constants 1 (Sunday) to 7 (Saturday), so the
        // loop wraps indexes past 7 back by 7; with Monday first, i runs 2 to 8 and 8 becomes 1,
        // giving weekdayOrder 2, 3, 4, 5, 6, 7, 1.
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        int firstDay = this.calendar.getFirstDayOfWeek();
        this.weekdayOrder = new int[7];
        LinearLayout list = findViewById(R.id.days_of_the_week_list);

        for(int i = firstDay, c=0; i<firstDay+7; i++, c++) {
            int day = i;
            if(dayNames.length <= i) {
                day = i - 7;
            }

            // The layout must hold seven TextViews in days_of_the_week_list, one per column.
            TextView tv = (TextView) list.getChildAt(c);
            tv.setText(dayNames[day]);

            if(day == Calendar.SATURDAY || day == Calendar.SUNDAY)
                tv.setTextColor(colorRed);
            else
                tv.setTextColor(colorSecondary);

            weekdayOrder[c] = day;
        }
    }

    private void addFlagsForDay(int day, LinearLayout button) {
        if(holidays == null || holidays.size() == 0)
            return;

        int maxCount = 3;
        int flagHeight = Helper.getDp(11);
        int flagWidth = Helper.getDp(16);
        int marginTop = Helper.getDp(4);

        int notViewed = 0;

        for(int i=0; i<holidays.size(); i++) {
            if(holidays.get(i).getDay() == day) {
                // The cell already holds its date label, so a limit of three children leaves room
                // for two flags; for example four holidays on one day show two flags and a counter
                // of 2.
                if(button.getChildCount() != maxCount) {
                    ImageView iv = new ImageView(getContext());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(flagWidth, flagHeight);
                    params.topMargin = marginTop;
                    params.gravity = Gravity.CENTER_HORIZONTAL;

                    iv.setLayoutParams(params);

                    Helper.setFlagImageByCountryCode(holidays.get(i).getCountryCode(), iv, true);
                    button.addView(iv);
                } else {
                    notViewed++;
                }
            }
        }

        if(notViewed > 0) {
            TextView counter = new TextView(getContext());
            counter.setText(getResources().getString(R.string.holidays_additional_counter, notViewed));
            counter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            counter.setTextColor(ContextCompat.getColor(getContext(), R.color.colorSubText));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.topMargin = marginTop;
            counter.setLayoutParams(params);

            button.addView(counter);
        }
    }

    private void buildCalendarTable(SingleEmitter emitter) throws Exception {
        int colorPrimary = ContextCompat.getColor(getContext(), R.color.colorPrimaryText);
        int colorRed = ContextCompat.getColor(getContext(), R.color.colorRedText);
        int colorDivider = ContextCompat.getColor(getContext(), R.color.colorHolidaysTableDivider);
        int colorTextWhite = ContextCompat.getColor(getContext(), android.R.color.white);

        // The month's length, for example 28 in a non-leap February, ends the current-month
        // numbering.
        int calendarDays = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The grid starts in the column of the held date's weekday, which is the weekday of the
        // 1st once setData has parsed a yyyy-MM string, since that parse yields the first of the
        // month.
        int firstWeekday = this.calendar.get(Calendar.DAY_OF_WEEK);
        int writingDateSize = Helper.getDp(24);
        int marginTopDate = Helper.getDp(2);
        int cellMinHeight = Helper.getDp(84);

        TableLayout table = new TableLayout(getContext());
        table.setStretchAllColumns(true);
        table.setShrinkAllColumns(true);
        table.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // date numbers the current month and otherDate the next month's spill-over; rows are added
        // until one has used the last day.
        boolean hasMoreRows = true;
        boolean firstDayPlaced = false;
        int date = 1;
        int otherDate = 1;

        while(hasMoreRows) {
            TableRow tableRow = new TableRow(getContext());
            tableRow.setBackgroundColor(colorDivider);

            for(int i : weekdayOrder) {
                LinearLayout dateCell = new LinearLayout(getContext());
                dateCell.setOrientation(LinearLayout.VERTICAL);
                dateCell.setClickable(true);
                dateCell.setFocusable(true);
                dateCell.setBackgroundResource(R.drawable.base_list_ripple);

                // Each cell has a fixed 84 dp height; from the second row on, a 1 dp top margin
                // lets the row's divider-colored background show as a line between rows.
                TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, cellMinHeight, 1.0f);
                if(table.getChildCount() != 0)
                    cellParams.topMargin = Helper.getDp(1);
                dateCell.setLayoutParams(cellParams);

                TextView dateText = new TextView(getContext());
                dateText.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(writingDateSize, writingDateSize);
                textParams.gravity = Gravity.CENTER_HORIZONTAL;
                textParams.topMargin = marginTopDate;
                dateText.setLayoutParams(textParams);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                if(i != Calendar.SATURDAY && i != Calendar.SUNDAY)
                    dateText.setTextColor(colorPrimary);
                else
                    dateText.setTextColor(colorRed);

                dateCell.addView(dateText);

                // Until the 1st is placed, cells stay empty; when the 1st's column arrives, the
                // cells already in the row are labeled backwards from the previous month's last
                // day, so a month starting Wednesday in a Monday-first grid after a 31-day month
                // shows 30 and 31 at alpha 0.3.
                if(!firstDayPlaced) {
                    if(firstWeekday != i) { // cells before the first day of the month
                        tableRow.addView(dateCell);
                        continue;
                    }

                    // label previous month days in the cells before the first day
                    int otherCellCount = tableRow.getChildCount();
                    int monthDaysPrev = getPreviousMonthDays();

                    if(otherCellCount > 0) {
                        for(int j=0; j<otherCellCount; j++) {
                            final int prevMonthDate = monthDaysPrev-j;

                            // Click listeners are attached only if a callback exists at build
                            // time, so setCallback must come before setData or clear.
                            if(callback != null)
                                tableRow.getChildAt(otherCellCount - j - 1).setOnClickListener(v -> onPreviousMonthDayClick(prevMonthDate, v));

                            ((LinearLayout)tableRow.getChildAt(otherCellCount-j-1)).getChildAt(0).setAlpha(0.3f);
                            ((TextView)((LinearLayout) tableRow.getChildAt(otherCellCount-j-1)).getChildAt(0)).setText(String.valueOf(monthDaysPrev-j));
                        }
                    }

                    firstDayPlaced = true;
                }

                // After the last day, the row is finished with the next month's days, counting
                // from 1.
                if(date <= calendarDays) {
                    final int currentMonthDate = date;

                    if(callback != null)
                        dateCell.setOnClickListener(v -> onCurrentMonthDayClick(currentMonthDate, v));

                    dateText.setText(String.valueOf(date));

                    if(this.isCurrentMonth && this.today == date) {
                        dateText.setBackgroundResource(R.drawable.holidays_active_day);
                        dateText.setTextColor(colorTextWhite);
                    }

                    addFlagsForDay(date, dateCell);

                    date++;
                } else { // next month days after the last day
                    int nextMonthDate = otherDate;

                    if(callback != null)
                        dateCell.setOnClickListener(v -> onNextMonthDayClick(nextMonthDate, v));

                    dateText.setText(String.valueOf(otherDate));
                    dateText.setAlpha(0.3f);
                    otherDate++;
                }

                tableRow.addView(dateCell);
            }
            table.addView(tableRow, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Checked after each full row, so the last row is always padded to seven cells; a
            // 30-day month starting Wednesday with Monday first ends after five rows, the last
            // holding 27 to 30 and then 1 to 3.
            if(date > calendarDays)
                hasMoreRows = false;
        }

        emitter.onSuccess(table);
        rendered = true;
    }

    /**
     * Works on a copy so calendar stays on the shown month; for March it returns February's
     * length, 28 or 29.
     */
    private int getPreviousMonthDays() {
        if(this.calendar == null)
            return 0;
        Calendar calendar = (Calendar)this.calendar.clone();
        calendar.add(Calendar.MONTH, -1);

        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private Single<View> getRenderBody() {
        return Single.create(emitter -> buildCalendarTable(emitter));
    }

    private void onRenderFinished(View view) {
        if(this.actions != null)
            this.actions.onFinishRendering();

        view.post(null);
    }

    private void onPreviousMonthDayClick(int date, View v) {
        this.callback.onClickPreviousMonthDay(date);
    }

    private void onCurrentMonthDayClick(int date, View v) {
        // month is the zero-based Calendar.MONTH value, and the day's holidays are gathered fresh
        // from the current list.
        int month = this.calendar.get(Calendar.MONTH);
        int year = this.calendar.get(Calendar.YEAR);

        this.callback.onClickCurrentMonthDay(date, month, year, getHolidaysForDay(date));
    }

    private void onNextMonthDayClick(int date, View v) {
        this.callback.onClickNextMonthDay(date);
    }

    private void showRenderedBody(FrameLayout container, View table) throws Exception {
        // Posting queues onRenderFinished on the main thread, so it runs after addView below has
        // placed the table.
        table.post(() -> onRenderFinished(table));

        container.addView(table);
    }

    private void render() {
        FrameLayout container = findViewById(R.id.body_container);
        if(container.getChildCount() > 0) {
            container.removeAllViews();
            this.rendered = false;
        }

        // CompositeDisposable.remove also disposes the previous subscription, so a build still
        // running no longer delivers its table.
        if(this.renderDisposable != null)
            this.disposables.remove(this.renderDisposable);

        // On error the failure is only logged, and the container stays empty after the removal
        // above.
        this.renderDisposable = getRenderBody()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(v -> showRenderedBody(container,v), FileLogManager::e);
        this.disposables.add(this.renderDisposable);
    }

    @Override
    public void clear() {
        // This empties the list object setData stored, which is the caller's own list, and then
        // redraws the month without flags.
        if(this.holidays != null)
            this.holidays.clear();

        updateCurrentMonthState();
        render();
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    public void setCallback(IHolidaysCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setData(String currentMonthDate, ArrayList<HolidaysListElement> holidays) {
        // Skips work only when the exchange names and the month match and a table has already been
        // built.
        if(isSameHolidays(this.holidays, holidays) && this.rendered && isSameMonth(currentMonthDate))
            return;

        // If parsing fails, the calendar keeps its previous month, but the list is still replaced
        // and the table rebuilt.
        try {
            this.calendar.setTime(new SimpleDateFormat("yyyy-MM", Helper.getGeneralLocale()).parse(currentMonthDate));
        } catch (Exception error) {

        }

        updateCurrentMonthState();

        this.holidays = holidays;
        render();
    }
}
