/*
 * Turns a saved date-filter choice into a DateIntervalElement with concrete bounds, and gives each
 * choice its display title. The index, and for a custom interval the from and to dates, live in
 * BasePreferencesManager under keys the caller passes. Presets are computed from today's date on
 * each call. Bounds are "yyyy-MM-dd" strings with start-of-day and end-of-day times appended,
 * unless the caller asks for dates only.
 */
package com.wellelia.main.code.managers;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.objects.DateIntervalElement;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFilterManager {
    /**
     * Index values stored under the caller's index key; getDateInterval treats any other stored
     * number as INDEX_ALL_TIME.
     */
    public static final int INDEX_ALL_TIME = 0;
    public static final int INDEX_TODAY = 1;
    public static final int INDEX_LAST_THREE_DAYS = 2;
    public static final int INDEX_LAST_WEEK = 3;
    public static final int INDEX_INTERVAL = 4;

    private static String getCurrentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale());

        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Returns today moved by shift days, months or years as "yyyy-MM-dd", and any period other
     * than 1 or 2 shifts by days. Today is formatted and parsed back so the calendar starts at
     * midnight. If anything throws, the result is today unshifted. Calendar.add rolls across month
     * and year ends, so shift -6 from the 3rd lands in the previous month.
     */
    private static String getShiftedDate(int shift, int period /* 0 - day, 1 - month, 2 - year */) {
        String targetDate;

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale());
            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(format.parse(DateFilterManager.getCurrentDate()));

            switch (period) {
                case 1: {
                    calendar.add(Calendar.MONTH, shift);
                    break;
                }
                case 2: {
                    calendar.add(Calendar.YEAR, shift);
                    break;
                }
                default:
                case 0: {
                    calendar.add(Calendar.DAY_OF_MONTH, shift);
                    break;
                }
            }

            SimpleDateFormat formatResult = new SimpleDateFormat("yyyy-MM-dd", Helper.getGeneralLocale());
            targetDate = formatResult.format(calendar.getTime());
        }
        catch (Exception exception) {
            targetDate = DateFilterManager.getCurrentDate();
        }

        return targetDate;
    }

    public static DateIntervalElement getDateInterval(String keyIndex, String keyFrom, String keyTo) {
        return DateFilterManager.getDateInterval(keyIndex, keyFrom, keyTo, true);
    }

    /**
     * Unknown indexes get the all-time title, the same way getDateInterval treats them.
     */
    public static String getTitleByIndex(int index) {
        switch (index) {
            case DateFilterManager.INDEX_TODAY: return MainApp.applicationContext.getString(R.string.today);
            case DateFilterManager.INDEX_LAST_THREE_DAYS: return MainApp.applicationContext.getString(R.string.last_3_days);
            case DateFilterManager.INDEX_LAST_WEEK: return MainApp.applicationContext.getString(R.string.last_week);
            case DateFilterManager.INDEX_INTERVAL: return MainApp.applicationContext.getString(R.string.time_interval);
            default:
            case DateFilterManager.INDEX_ALL_TIME: return MainApp.applicationContext.getString(R.string.all_time);
        }
    }

    public static void setDateInterval(DateIntervalElement dateInterval, String keyIndex, String keyFrom, String keyTo) {
        BasePreferencesManager.setDateFilterInterval(dateInterval, keyIndex, keyFrom, keyTo);
    }

    /**
     * Builds the interval for the stored index, and every preset except ALL_TIME includes today.
     * LAST_THREE_DAYS runs from two days back to today. LAST_WEEK starts six days back: if today
     * is the 10th it starts on the 4th, seven days in all. ALL_TIME runs from one year back to
     * seven days ahead.
     */
    public static DateIntervalElement getDateInterval(String keyIndex, String keyFrom, String keyTo, boolean withTime) {
        DateIntervalElement dateInterval = null;
        int index = BasePreferencesManager.getInt(keyIndex, DateFilterManager.INDEX_ALL_TIME);

        switch (index) {
            default:
            case DateFilterManager.INDEX_ALL_TIME: {
                dateInterval = new DateIntervalElement(
                        DateFilterManager.INDEX_ALL_TIME,
                        DateFilterManager.getShiftedDate(-1, 2) + " 00:00:00",
                        DateFilterManager.getShiftedDate(7, 0) + " 23:59:59"
                );
                break;
            }
            case DateFilterManager.INDEX_TODAY: {
                String date = DateFilterManager.getCurrentDate();

                dateInterval = new DateIntervalElement(
                        DateFilterManager.INDEX_TODAY,
                        date + " 00:00:00",
                        date + " 23:59:59"
                );
                break;
            }
            case DateFilterManager.INDEX_LAST_THREE_DAYS: {
                dateInterval = new DateIntervalElement(
                        DateFilterManager.INDEX_LAST_THREE_DAYS,
                        DateFilterManager.getShiftedDate(-2, 0) + " 00:00:00",
                        DateFilterManager.getCurrentDate() + " 23:59:59"
                );
                break;
            }
            case DateFilterManager.INDEX_LAST_WEEK: {
                dateInterval = new DateIntervalElement(
                        DateFilterManager.INDEX_LAST_WEEK,
                        DateFilterManager.getShiftedDate(-6, 0) + " 00:00:00",
                        DateFilterManager.getCurrentDate() + " 23:59:59"
                );
                break;
            }
            // Custom bounds are stored as dates only. An absent key yields "", so the bound
            // becomes " 00:00:00" or " 23:59:59", and withTime false turns it back into "".
            case DateFilterManager.INDEX_INTERVAL: {
                dateInterval = new DateIntervalElement(
                        DateFilterManager.INDEX_INTERVAL,
                        BasePreferencesManager.getString(keyFrom, "") + " 00:00:00",
                        BasePreferencesManager.getString(keyTo, "") + " 23:59:59"
                );
                break;
            }
        }

        // Strips the suffixes added above, so the bounds match the date-only form that
        // setDateInterval stores.
        if (!withTime) {
            dateInterval.setFrom(dateInterval.getFrom().replace(" 00:00:00", ""));
            dateInterval.setTo(dateInterval.getTo().replace(" 23:59:59", ""));
        }

        return dateInterval;
    }
}
