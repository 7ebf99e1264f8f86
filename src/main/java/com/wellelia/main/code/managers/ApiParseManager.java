/*
 * Turns JSON response bodies from a remote API into the app's typed response objects: analytics,
 * economic calendar, currency rates, dividend-style fix dates, holidays, interest rates, market
 * sentiment, MetaTrader servers, indicator signals, strategies and video content. Each public
 * static method takes the raw body as a String, parses it with org.json, builds element objects
 * field by field, optionally sorts them, and records the outcome through setCondition or a
 * condition-taking constructor instead of throwing. Two private helpers are shared by all parsers:
 * cleanValue turns missing or "null" text into an empty string, and toSignalCode maps indicator
 * direction words to small integers. The methods hold no state of their own and can be called in
 * any order; only parseSignals reads stored preferences, and parseCalendarForDay wraps its work in
 * an RxJava Single.
 */
package com.wellelia.main.code.managers;

import com.wellelia.main.code.objects.AnalyticsDetailsResponse;
import com.wellelia.main.code.objects.AnalyticsListElement;
import com.wellelia.main.code.objects.AnalyticsListResponse;
import com.wellelia.main.code.objects.CalendarInfoElement;
import com.wellelia.main.code.objects.CalendarInfoResponse;
import com.wellelia.main.code.objects.CalendarListElement;
import com.wellelia.main.code.objects.CalendarListResponse;
import com.wellelia.main.code.objects.CurrencyConverterElement;
import com.wellelia.main.code.objects.CurrencyConverterResponse;
import com.wellelia.main.code.objects.FixDatesListElement;
import com.wellelia.main.code.objects.FixDatesListResponse;
import com.wellelia.main.code.objects.HolidaysListElement;
import com.wellelia.main.code.objects.HolidaysListResponse;
import com.wellelia.main.code.objects.InterestHistoryElement;
import com.wellelia.main.code.objects.InterestListElement;
import com.wellelia.main.code.objects.InterestListResponse;
import com.wellelia.main.code.objects.MarketListElement;
import com.wellelia.main.code.objects.MarketListResponse;
import com.wellelia.main.code.objects.MetaTraderServerElement;
import com.wellelia.main.code.objects.MetaTraderServerResponse;
import com.wellelia.main.code.objects.SignalsElement;
import com.wellelia.main.code.objects.SignalsListResponse;
import com.wellelia.main.code.objects.StrategiesInfoResponse;
import com.wellelia.main.code.objects.StrategiesListElement;
import com.wellelia.main.code.objects.StrategiesListResponse;
import com.wellelia.main.code.objects.VideoAnalyticsDetailsResponse;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;
import com.wellelia.main.code.objects.VideoAnalyticsListResponse;
import com.wellelia.main.code.objects.VideoCoursesListElement;
import com.wellelia.main.code.objects.VideoCoursesListResponse;
import com.wellelia.main.code.utils.TimezoneUtilities;
import com.google.android.gms.common.util.ArrayUtils;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static parsers. For most list parsers the condition starts at 0, becomes 1 once
 * parsing completes and 2 if any exception is thrown; parseAnalyticsDetails, parseCalendarInfo and
 * parseStrategiesDetails instead return a fresh object built with a condition code from their
 * catch block.
 */
public class ApiParseManager {

    /**
     * Maps a direction word from the signals feed to an int code: "down1".."down3" give 1..3,
     * "up1".."up3" give 4..6 and "right1" gives 7. For example "up2" yields 5. Any other word,
     * including an empty string, falls through the switch and leaves the code at 0. A null
     * argument makes the String switch throw, which parseSignals catches as a parse failure.
     */
    private static int toSignalCode(String signal) {
        // 0 is the result for every word not listed in the switch.
        int code = 0;
        switch (signal) {
            case "up1": code = 4;
                break;
            case "up2": code = 5;
                break;
            case "up3": code = 6;
                break;
            case "down1": code = 1;
                break;
            case "down2": code = 2;
                break;
            case "down3": code = 3;
                break;
            case "right1": code = 7;
                break;
        }
        return code;
    }

    /**
     * Normalises a JSON text value so callers never see null or the literal text "null": with
     * org.json, getString on a JSON null comes back as "null", so both that and a real null become
     * "". Any other value, including one that is only whitespace, is returned unchanged.
     */
    private static String cleanValue(String data) {
        if (data != null && !data.equals("") && !data.equals("null")) {
            return data;
        } else {
            return "";
        }
    }

    /**
     * Reads one analytics article from a single top-level JSON object. Each field is read only
     * when the key exists, so absent keys become "" rather than throwing; values are passed
     * positionally in the order the AnalyticsDetailsResponse constructor expects, with a fixed 0
     * in the slot after created_at.
     */
    public static AnalyticsDetailsResponse parseAnalyticsDetails(String data) {
        AnalyticsDetailsResponse row = null;
        try {
            // Malformed text throws here and skips straight to the catch, so no partially filled
            // response is ever returned.
            JSONObject jsonObject = new JSONObject(data);
            row = new AnalyticsDetailsResponse(
                    jsonObject.has("id") ? cleanValue(jsonObject.getString("id")) : "",
                    jsonObject.has("title") ? cleanValue(jsonObject.getString("title")) : "",
                    jsonObject.has("text") ? cleanValue(jsonObject.getString("text")) : "",
                    jsonObject.has("pair_") ? cleanValue(jsonObject.getString("pair_")) : "",
                    jsonObject.has("type") ? cleanValue(jsonObject.getString("type")) : "",
                    jsonObject.has("type_") ? cleanValue(jsonObject.getString("type_")) : "",
                    jsonObject.has("direction") ? cleanValue(jsonObject.getString("direction")) : "",
                    jsonObject.has("recommendation_") ? cleanValue(jsonObject.getString("recommendation_")) : "",
                    jsonObject.has("in_points") ? cleanValue(jsonObject.getString("in_points")) : "",
                    jsonObject.has("take_profit") ? cleanValue(jsonObject.getString("take_profit")) : "",
                    jsonObject.has("stop_loss") ? cleanValue(jsonObject.getString("stop_loss")) : "",
                    jsonObject.has("key_levels") ? cleanValue(jsonObject.getString("key_levels")) : "",
                    jsonObject.has("rev_points") ? cleanValue(jsonObject.getString("rev_points")) : "",
                    jsonObject.has("alt_recommendation_") ? cleanValue(jsonObject.getString("alt_recommendation_")) : "",
                    jsonObject.has("alt_in_points") ? cleanValue(jsonObject.getString("alt_in_points")) : "",
                    jsonObject.has("alt_take_profit") ? cleanValue(jsonObject.getString("alt_take_profit")) : "",
                    jsonObject.has("alt_stop_loss") ? cleanValue(jsonObject.getString("alt_stop_loss")) : "",
                    jsonObject.has("alt_key_levels") ? cleanValue(jsonObject.getString("alt_key_levels")) : "",
                    jsonObject.has("alt_rev_points") ? cleanValue(jsonObject.getString("alt_rev_points")) : "",
                    jsonObject.has("lang") ? cleanValue(jsonObject.getString("lang")) : "",
                    jsonObject.has("created_at") ? cleanValue(jsonObject.getString("created_at")) : "",
                    0,
                    jsonObject.has("img") ? cleanValue(jsonObject.getString("img")) : "",
                    jsonObject.has("short") ? cleanValue(jsonObject.getString("short")) : ""
            );
        } catch (Exception jsonext) {
            // Any failure, whether malformed JSON or a value getString cannot read, replaces the
            // result with the condition-1 form of the response.
            row = new AnalyticsDetailsResponse(1);
        }
        return row;
    }

    /**
     * Parses one page of the analytics list. The "items" value is a JSON object whose values are
     * the articles; they are collected, keyed by created_at, and emitted newest first. The page
     * argument is compared against the server's pageCount so requesting a page past the end
     * returns an empty, successful list.
     */
    public static AnalyticsListResponse parseAnalyticsList(String data, int page) {
        AnalyticsListResponse row = new AnalyticsListResponse();
        // Condition stays 0 if the body parses but has no "items" object or that object is empty;
        // in that case row.items is not assigned here.
        row.setCondition(0);

        try {
            JSONObject jsonObject = new JSONObject(data);
            String timestamp = "";
            String datestamp = "";
            String time = "";
            AnalyticsListElement analyticsList;

            // Pagination is optional; when absent or not an object, parsing continues straight to
            // the items.
            if (jsonObject.has("pagination") && jsonObject.get("pagination") instanceof JSONObject) {
                JSONObject pagination = jsonObject.getJSONObject("pagination");

                // The pageCount must be a JSON integer for this check to apply: with pageCount 3
                // and page 4 the method returns an empty list with condition 1, while a pageCount
                // sent as a string skips the check entirely.
                if (pagination.has("pageCount") && pagination.get("pageCount") instanceof Integer && page > pagination.getInt("pageCount")) {
                    row.items = new ArrayList<>();

                    row.setCondition(1);
                    return row;
                }
            }

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                JSONObject items = jsonObject.getJSONObject("items");
                // names() is read before the length check, but it is only used inside the loop,
                // which runs only when the object has at least one key.
                JSONArray arrNames = items.names();

                // An empty "items" object leaves the condition at 0 rather than 1.
                if (items.length() > 0) {
                    Map<String, AnalyticsListElement> unsortedMap = new HashMap<>();
                    JSONObject contentChildObject;

                    for (int i = 0; i < items.length(); i++) {
                        contentChildObject = items.getJSONObject(arrNames.getString(i));
                        // created_at is both the display source and the sort key for this item.
                        timestamp = contentChildObject.has("created_at") ? cleanValue(contentChildObject.getString("created_at")) : "";

                        // Only a non-empty timestamp is formatted; otherwise both display strings
                        // are blanked so stale values from the previous iteration are not reused.
                        if (timestamp != null && !timestamp.equals("") && !timestamp.equals("null")) {
                            // The same "yyyy-MM-dd HH:mm:ss" timestamp is formatted twice: once as
                            // a long date in words and once as hour and minute.
                            datestamp = Helper.formatDate("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy", timestamp);
                            time = Helper.formatDate("yyyy-MM-dd HH:mm:ss", "HH:mm", timestamp);
                        } else {
                            datestamp = "";
                            time = "";
                        }

                        analyticsList = new AnalyticsListElement(
                                contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "",
                                contentChildObject.has("title") ? cleanValue(contentChildObject.getString("title")) : "",
                                contentChildObject.has("text") ? cleanValue(contentChildObject.getString("text")) : "",
                                contentChildObject.has("pair_") ? cleanValue(contentChildObject.getString("pair_")) : "",
                                contentChildObject.has("type") ? cleanValue(contentChildObject.getString("type")) : "",
                                contentChildObject.has("type_") ? cleanValue(contentChildObject.getString("type_")) : "",
                                contentChildObject.has("direction") ? cleanValue(contentChildObject.getString("direction")) : "",
                                timestamp, datestamp, time,
                                contentChildObject.has("img") ? cleanValue(contentChildObject.getString("img")) : "",
                                contentChildObject.has("short") ? cleanValue(contentChildObject.getString("short")) : ""
                        );

                        // The map is keyed by created_at, so two articles with the same timestamp
                        // (including two with an empty one) collapse into one entry, and the later
                        // one in iteration order wins.
                        unsortedMap.put(timestamp, analyticsList);
                    }
                    row.items = new ArrayList<AnalyticsListElement>();

                    if (unsortedMap.size() > 0) {

                        // The comparator reverses natural String order, so keys come out
                        // descending; because "yyyy-MM-dd HH:mm:ss" has fixed-width zero-padded
                        // fields, descending text order equals newest first, and entries with an
                        // empty timestamp sort last.
                        TreeMap<String, AnalyticsListElement> sortedMap = new TreeMap<>((first, second) -> second.compareTo(first));

                        sortedMap.putAll(unsortedMap);

                        for (Map.Entry<String, AnalyticsListElement> entry : sortedMap.entrySet()) {
                            row.items.add(entry.getValue());
                        }

                    }
                    // Reaching here means at least one item was read, so the page counts as
                    // successfully parsed.
                    row.setCondition(1);
                }
            }
        } catch (Exception jsonext) {
            // Any exception, including a non-object value under one of the item keys, marks the
            // whole page as failed.
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Parses the full economic calendar: each value of the "items" object becomes a
     * CalendarListElement, and the result is sorted by its time text in ascending order. Unlike
     * parseAnalyticsList, a body without items still ends with an empty list and condition 1.
     */
    public static CalendarListResponse parseCalendar(String data) {
        CalendarListResponse row = new CalendarListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            CalendarListElement analyticsList;
            // The list is created before the items check, so success with no events yields an
            // empty list rather than an unset one.
            row.items = new ArrayList<>();
            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                JSONObject items = jsonObject.getJSONObject("items");
                JSONArray arrNames = items.names();
                if (items.length() > 0) {
                    JSONObject contentChildObject;
                    String id, time, country_code, country_name, event, priority, previous, forecast, actual, lang, created_at;
                    for (int i = 0; i < items.length(); i++) {
                        // Guards against a names() entry that no longer resolves to a key; for
                        // keys taken from the same object this always holds.
                        if (items.has(arrNames.getString(i))) {
                            contentChildObject = items.getJSONObject(arrNames.getString(i));
                            id = contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "";
                            time = contentChildObject.has("time") ? cleanValue(contentChildObject.getString("time")) : "";
                            country_code = contentChildObject.has("country_code") ? cleanValue(contentChildObject.getString("country_code")) : "";
                            country_name = contentChildObject.has("country_name") ? cleanValue(contentChildObject.getString("country_name")) : "";
                            event = contentChildObject.has("event") ? cleanValue(contentChildObject.getString("event")) : "";
                            priority = contentChildObject.has("priority") ? cleanValue(contentChildObject.getString("priority")) : "";
                            // Every whitespace character is removed from the figures, so a value
                            // such as "1 234 K" becomes "1234K"; the same treatment is applied to
                            // forecast and actual.
                            previous = (contentChildObject.has("previous") ? cleanValue(contentChildObject.getString("previous")) : "").replaceAll("\\s", "").trim();
                            forecast = (contentChildObject.has("forecast") ? cleanValue(contentChildObject.getString("forecast")) : "").replaceAll("\\s", "").trim();
                            actual = (contentChildObject.has("actual") ? cleanValue(contentChildObject.getString("actual")) : "").replaceAll("\\s", "").trim();
                            lang = contentChildObject.has("lang") ? cleanValue(contentChildObject.getString("lang")) : "";
                            created_at = contentChildObject.has("created_at") ? cleanValue(contentChildObject.getString("created_at")) : "";
                            analyticsList = new CalendarListElement(id, time, country_code, country_name, event,
                                    priority, previous, forecast, actual, lang, created_at);
                            row.items.add(analyticsList);
                        }
                    }
                }
            }
            // Ascending String comparison on time puts earlier events first as long as all times
            // share the same zero-padded format; an empty time sorts before every non-empty one.
            if (row.items != null && row.items.size() > 0)
                Collections.sort(row.items, (CalendarListElement listElement1, CalendarListElement listElement2)
                        -> listElement1.getTime().compareTo(listElement2.getTime()));
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Same parsing as parseCalendar, restricted to events whose day-of-date matches the day of
     * currentDate, and delivered through a Single. The work runs on each subscription, on whatever
     * scheduler the caller subscribes on, and the emitter always reports success: parse failures
     * arrive as a response with condition 2, not as onError.
     */
    public static Single<CalendarListResponse> parseCalendarForDay(String data, final String currentDate) {
        // Single.create defers all parsing until a subscriber arrives; building the Single alone
        // does no work.
        return Single.create(singleEmitter -> {
            // currentDate is parsed as "yyyy-MM-dd" while each event time below is parsed as
            // "yyyy-MM-dd HH:mm:ss", so the two formats must match the respective inputs.
            int currentDay = Helper.getDayFromDate(currentDate, "yyyy-MM-dd");
            int selectedDay = -1;

            CalendarListResponse row = new CalendarListResponse();

            row.setCondition(0);
            try {
                JSONObject jsonObject = new JSONObject(data);
                CalendarListElement analyticsList;
                row.items = new ArrayList<>();
                if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                    JSONObject items = jsonObject.getJSONObject("items");
                    JSONArray arrNames = items.names();
                    if (items.length() > 0) {
                        JSONObject contentChildObject;
                        String id, time, country_code, country_name, event, priority, previous, forecast, actual, lang, created_at;
                        for (int i = 0; i < items.length(); i++) {
                            if (items.has(arrNames.getString(i))) {
                                contentChildObject = items.getJSONObject(arrNames.getString(i));
                                time = contentChildObject.has("time") ? cleanValue(contentChildObject.getString("time")) : "";

                                // Only the event's time is read before the filter, so fields of
                                // rejected events are never parsed.
                                selectedDay = Helper.getDayFromDate(time, "yyyy-MM-dd HH:mm:ss");

                                // A -1 from either side disables filtering for that event, so an
                                // unparseable currentDate lets every event through; otherwise only
                                // events on the same day value as currentDate are kept.
                                if (currentDay == -1 || selectedDay == -1 || currentDay == selectedDay) {
                                    id = contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "";
                                    country_code = contentChildObject.has("country_code") ? cleanValue(contentChildObject.getString("country_code")) : "";
                                    country_name = contentChildObject.has("country_name") ? cleanValue(contentChildObject.getString("country_name")) : "";
                                    event = contentChildObject.has("event") ? cleanValue(contentChildObject.getString("event")) : "";
                                    priority = contentChildObject.has("priority") ? cleanValue(contentChildObject.getString("priority")) : "";
                                    previous = (contentChildObject.has("previous") ? cleanValue(contentChildObject.getString("previous")) : "").replaceAll("\\s", "").trim();
                                    forecast = (contentChildObject.has("forecast") ? cleanValue(contentChildObject.getString("forecast")) : "").replaceAll("\\s", "").trim();
                                    actual = (contentChildObject.has("actual") ? cleanValue(contentChildObject.getString("actual")) : "").replaceAll("\\s", "").trim();
                                    lang = contentChildObject.has("lang") ? cleanValue(contentChildObject.getString("lang")) : "";
                                    created_at = contentChildObject.has("created_at") ? cleanValue(contentChildObject.getString("created_at")) : "";

                                    analyticsList = new CalendarListElement(id, time, country_code, country_name, event,
                                            priority, previous, forecast, actual, lang, created_at);

                                    row.items.add(analyticsList);
                                }
                            }
                        }
                    }
                }
                if (row.items != null && row.items.size() > 0)
                    Collections.sort(row.items, (CalendarListElement listElement1, CalendarListElement listElement2)
                            -> listElement1.getTime().compareTo(listElement2.getTime()));
                row.setCondition(1);
            } catch (Exception jsonext) {
                row.setCondition(2);
            }
            // Emitted after the catch so the subscriber receives a response even when parsing
            // fails.
            singleEmitter.onSuccess(row);
        });
    }

    /**
     * Parses one calendar event's details, including its history of released values from the
     * "events" array, sorted newest first. Scalar fields are read with the same rules as
     * parseCalendar, plus an event_description field.
     */
    public static CalendarInfoResponse parseCalendarInfo(String data) {
        // Stays null until the constructor succeeds; the catch never reads it, so a failure before
        // construction is still handled.
        CalendarInfoResponse row = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            row = new CalendarInfoResponse(
                    jsonObject.has("id") ? cleanValue(jsonObject.getString("id")) : "",
                    jsonObject.has("time") ? cleanValue(jsonObject.getString("time")) : "",
                    jsonObject.has("country_code") ? cleanValue(jsonObject.getString("country_code")) : "",
                    jsonObject.has("country_name") ? cleanValue(jsonObject.getString("country_name")) : "",
                    jsonObject.has("event") ? cleanValue(jsonObject.getString("event")) : "",
                    jsonObject.has("priority") ? cleanValue(jsonObject.getString("priority")) : "",
                    (jsonObject.has("previous") ? cleanValue(jsonObject.getString("previous")) : "").replaceAll("\\s", "").trim(),
                    (jsonObject.has("forecast") ? cleanValue(jsonObject.getString("forecast")) : "").replaceAll("\\s", "").trim(),
                    (jsonObject.has("actual") ? cleanValue(jsonObject.getString("actual")) : "").replaceAll("\\s", "").trim(),
                    jsonObject.has("lang") ? cleanValue(jsonObject.getString("lang")) : "",
                    jsonObject.has("event_description") ? cleanValue(jsonObject.getString("event_description")) : "",
                    jsonObject.has("created_at") ? cleanValue(jsonObject.getString("created_at")) : ""
            );
            // The history is optional; without an "events" array the response carries no items
            // from this method.
            if (jsonObject.has("events") && jsonObject.get("events") instanceof JSONArray) {
                JSONArray events = jsonObject.getJSONArray("events");
                JSONObject contentChildObject;
                CalendarInfoElement calendarInfoElement;

                if (events.length() > 0) {
                    // items is only assigned when the array is non-empty, which is why the sort
                    // below checks it for null.
                    row.items = new ArrayList<>();
                    for (int i = 0; i < events.length(); i++) {
                        contentChildObject = events.getJSONObject(i);
                        calendarInfoElement = new CalendarInfoElement(
                                contentChildObject.has("time_value") ? cleanValue(contentChildObject.getString("time_value")) : "",
                                (contentChildObject.has("actual_value") ? cleanValue(contentChildObject.getString("actual_value")) : "").replaceAll("\\s", "").trim(),
                                (contentChildObject.has("forecast_value") ? cleanValue(contentChildObject.getString("forecast_value")) : "").replaceAll("\\s", "").trim(),
                                (contentChildObject.has("previous_value") ? cleanValue(contentChildObject.getString("previous_value")) : "").replaceAll("\\s", "").trim()
                        );
                        row.items.add(calendarInfoElement);
                    }
                }
            }
            // Descending String order on the time value puts the most recent release first,
            // provided all time_value strings share one zero-padded format.
            if (row.items != null && row.items.size() > 0)
                Collections.sort(row.items, (CalendarInfoElement listElement1, CalendarInfoElement listElement2)
                        -> listElement2.getTime().compareTo(listElement1.getTime()));
            row.setCondition(1);
        } catch (Exception jsonext) {
            // A failure at any stage, even after the main fields were read, discards the partly
            // built row and returns a condition-2 response.
            row = new CalendarInfoResponse(2);
        }
        return row;
    }

    /**
     * Parses a flat "items" array of price/currency pairs into CurrencyConverterElement objects,
     * attaching a readable currency name looked up from the code. Order is kept as received; no
     * sorting is applied.
     */
    public static CurrencyConverterResponse parseCurrencyConverterRates(String data) {
        CurrencyConverterResponse row = new CurrencyConverterResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            CurrencyConverterElement analyticsList;
            row.items = new ArrayList<>();
            // Only an array is accepted here; an "items" object instead is ignored, giving an
            // empty list with condition 1.
            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                JSONArray items = jsonObject.getJSONArray("items");
                if (items.length() > 0) {
                    JSONObject currentJsonObject;
                    String price, currency;
                    for (int i = 0; i < items.length(); i++) {
                        currentJsonObject = items.getJSONObject(i);
                        price = currentJsonObject.has("price") ? cleanValue(currentJsonObject.getString("price")) : "";
                        currency = currentJsonObject.has("currency") ? cleanValue(currentJsonObject.getString("currency")) : "";
                        // A missing or null price becomes 0f; any other text goes through
                        // Float.parseFloat, so "1.25" becomes 1.25f and a non-numeric price throws
                        // and marks the entire response as condition 2.
                        analyticsList = new CurrencyConverterElement(price.equals("") ? 0f : Float.parseFloat(price),
                                currency, Helper.getCurrencyNameByCode(currency));
                        row.items.add(analyticsList);
                    }
                }
            }
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Parses the fix-dates list, whose item keys are upper-case (ID, COMPANY, SYMBOL, DATE, PRICE,
     * PAYOUT, PAYOUT_CURRENCY, MODIFY_TIME), adds a worded form of each date, and sorts the result
     * by date descending.
     */
    public static FixDatesListResponse parseFixDatesList(String data) {
        FixDatesListResponse row = new FixDatesListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            FixDatesListElement fixDatesListElement;
            row.items = new ArrayList<>();

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                JSONArray news = jsonObject.getJSONArray("items");

                if (news.length() > 0) {
                    JSONObject contentChildObject;
                    String date = "", dateWords;

                    for (int i = 0; i < news.length(); i++) {
                        contentChildObject = news.getJSONObject(i);
                        date = contentChildObject.has("DATE") ? cleanValue(contentChildObject.getString("DATE")) : "";

                        // The worded date is only computed for a non-empty DATE; otherwise null is
                        // passed, not "", so consumers of FixDatesListElement must accept a null
                        // worded date.
                        dateWords = date != null && !date.equals("") && !date.equals("null")
                                ? Helper.formatDate("yyyy-MM-dd", "d MMMM yyyy", date) : null;

                        fixDatesListElement = new FixDatesListElement(
                                contentChildObject.has("ID") ? cleanValue(contentChildObject.getString("ID")) : "",
                                contentChildObject.has("COMPANY") ? cleanValue(contentChildObject.getString("COMPANY")) : "",
                                contentChildObject.has("SYMBOL") ? cleanValue(contentChildObject.getString("SYMBOL")) : "",
                                date,
                                dateWords,
                                contentChildObject.has("PRICE") ? cleanValue(contentChildObject.getString("PRICE")) : "",
                                contentChildObject.has("PAYOUT") ? cleanValue(contentChildObject.getString("PAYOUT")) : "",
                                contentChildObject.has("PAYOUT_CURRENCY") ? cleanValue(contentChildObject.getString("PAYOUT_CURRENCY")) : "",
                                contentChildObject.has("MODIFY_TIME") ? cleanValue(contentChildObject.getString("MODIFY_TIME")) : ""
                        );
                        row.items.add(fixDatesListElement);
                    }
                }
            }
            if (row.items != null && row.items.size() > 0) {
                // Descending String order on "yyyy-MM-dd" dates puts the latest date first; items
                // with an empty date end up last.
                Collections.sort(row.items, (FixDatesListElement listElement1, FixDatesListElement listElement2)
                        -> listElement2.getDate().compareTo(listElement1.getDate()));
            }

            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }

        return row;
    }

    /**
     * Parses market holidays from an "items" array, deriving a day-of-month number for display,
     * and sorts them by date ascending.
     */
    public static HolidaysListResponse parseHolidays(String data) {
        HolidaysListResponse row = new HolidaysListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            HolidaysListElement holidaysListElement;
            row.items = new ArrayList<>();

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                JSONArray news = jsonObject.getJSONArray("items");

                if (news.length() > 0) {
                    String date, textDate, code, country, currency, marketName, value, lang;
                    int showDate;
                    JSONObject contentChildObject;

                    for (int i = 0; i < news.length(); i++) {
                        contentChildObject = news.getJSONObject(i);
                        date = contentChildObject.has("date") ? cleanValue(contentChildObject.getString("date")) : "";
                        // The date is trimmed only for this emptiness test; the untrimmed value is
                        // still what gets stored and formatted.
                        if(date != null && !date.trim().equals("")) {
                            textDate = Helper.formatDate("yyyy-MM-dd", "dd", date);
                            // The day is formatted as "dd" and parsed to an int, so a date ending
                            // in "-05" yields 5; a blank formatted result yields 0, while any
                            // non-numeric one throws and fails the whole response.
                            showDate = textDate != null && !textDate.trim().equals("") ? Integer.parseInt(textDate) : 0;
                        } else {
                            showDate = 0;
                        }
                        code = contentChildObject.has("country_code") ? cleanValue(contentChildObject.getString("country_code")) : "";
                        country = contentChildObject.has("country_name") ? cleanValue(contentChildObject.getString("country_name")) : "";
                        currency = contentChildObject.has("currency") ? cleanValue(contentChildObject.getString("currency")) : "";
                        marketName = contentChildObject.has("exchange_name") ? cleanValue(contentChildObject.getString("exchange_name")) : "";
                        value = contentChildObject.has("holiday") ? cleanValue(contentChildObject.getString("holiday")) : "";
                        lang = contentChildObject.has("lang") ? cleanValue(contentChildObject.getString("lang")) : "";

                        holidaysListElement = new HolidaysListElement(showDate, date, code, country, currency, marketName, value, lang);
                        row.items.add(holidaysListElement);
                    }
                }
            }
            if (row.items != null && row.items.size() > 0) {
                // Ascending order on "yyyy-MM-dd" text sorts holidays chronologically, earliest
                // first.
                Collections.sort(row.items, (HolidaysListElement listElement1, HolidaysListElement listElement2)
                        -> listElement1.getDate().compareTo(listElement2.getDate()));
            }

            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }

        return row;
    }

    /**
     * Parses central-bank interest rates, each with its own history array of date/rate pairs, and
     * sorts the banks by modification date, most recently changed first.
     */
    public static InterestListResponse parseInterestList(String data) {
        InterestListResponse row = new InterestListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            InterestListElement interestListElement;
            InterestHistoryElement interestHistoryElement;
            JSONObject contentChildObject;
            String id, countryCode, bank, rate, modificationDate, date, historyRate;
            row.items = new ArrayList<>();

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                JSONArray news = jsonObject.getJSONArray("items");

                if (news.length() > 0) {
                    for (int i = 0; i < news.length(); i++) {
                        contentChildObject = news.getJSONObject(i);
                        id = contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "";
                        countryCode = contentChildObject.has("country_code") ? cleanValue(contentChildObject.getString("country_code")) : "";
                        bank = contentChildObject.has("bank") ? cleanValue(contentChildObject.getString("bank")) : "";
                        rate = contentChildObject.has("rate") ? cleanValue(contentChildObject.getString("rate")) : "";
                        modificationDate = contentChildObject.has("modification_date") ? cleanValue(contentChildObject.getString("modification_date")) : "";

                        interestListElement = new InterestListElement(id, countryCode, bank, rate, modificationDate);

                        // history is always a list, empty when the item has no usable "history"
                        // array, so callers can iterate without a null check.
                        interestListElement.history = new ArrayList<>();
                        // History entries are added in the order received; only the outer list is
                        // sorted.
                        if (contentChildObject.has("history") && contentChildObject.get("history") instanceof JSONArray) {
                            JSONArray history = contentChildObject.getJSONArray("history");

                            if (history.length() > 0) {
                                JSONObject historyChildObject;
                                for (int j = 0; j < history.length(); j++) {
                                    historyChildObject = history.getJSONObject(j);
                                    date = historyChildObject.has("date") ? cleanValue(historyChildObject.getString("date")) : "";
                                    historyRate = historyChildObject.has("rate") ? cleanValue(historyChildObject.getString("rate")) : "";

                                    interestHistoryElement = new InterestHistoryElement(date, historyRate);
                                    interestListElement.history.add(interestHistoryElement);
                                }
                            }
                        }
                        row.items.add(interestListElement);
                    }
                }
            }
            if (row.items != null && row.items.size() > 0) {
                // Descending String order on modification_date puts the latest change first; as
                // with the other sorts, this matches chronology only while all dates share one
                // zero-padded format.
                Collections.sort(row.items, (InterestListElement listElement1, InterestListElement listElement2)
                        -> listElement2.getModificationDate().compareTo(listElement1.getModificationDate()));
            }

            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }

        return row;
    }

    /**
     * Parses market sentiment from an "items" object keyed by pair, producing one element per pair
     * with integer sell and buy figures and dropping pairs whose buy percentage is zero.
     */
    public static MarketListResponse parseMarket(String data) {
        MarketListResponse row = new MarketListResponse();
        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            MarketListElement marketListElement;
            row.items = new ArrayList<>();

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                JSONObject items = jsonObject.getJSONObject("items");
                JSONArray arrNames = items.names();
                String pairName;

                if (items.length() > 0) {
                    for (int i = 0; i < items.length(); i++) {
                        if (items.has(arrNames.getString(i))) {
                            JSONObject contentChildObject = items.getJSONObject(arrNames.getString(i));
                            // The pair name falls back to the item's key when the item has no
                            // "pairName" field; cleanValue is applied afterwards, so a "null"
                            // pairName becomes "" instead of falling back.
                            pairName = contentChildObject.has("pairName") ? contentChildObject.getString("pairName") : arrNames.getString(i);
                            // sell and buy are read with getInt, so a non-numeric value throws and
                            // fails the whole response, while a missing one defaults to 0.
                            marketListElement = new MarketListElement(cleanValue(pairName),
                                    contentChildObject.has("sell") ? contentChildObject.getInt("sell") : 0,
                                    contentChildObject.has("buy") ? contentChildObject.getInt("buy") : 0);
                            // Items for which getBuyPercent() reports 0 are left out of the list
                            // entirely.
                            if (marketListElement.getBuyPercent() != 0)
                                row.items.add(marketListElement);
                        }
                    }
                }
            }
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }

        return row;
    }

    /**
     * Parses the list of MetaTrader servers from a "servers" array into id/name/description
     * elements, kept in received order.
     */
    public static MetaTraderServerResponse parseMetaTraderServers(String data) {
        MetaTraderServerResponse row = new MetaTraderServerResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            MetaTraderServerElement metaTraderServerElement;
            row.items = new ArrayList<>();

            // The key here is "servers", not "items" as in the other list parsers.
            if (jsonObject.has("servers") && jsonObject.get("servers") instanceof JSONArray) {
                JSONArray servers = jsonObject.getJSONArray("servers");

                if (servers.length() > 0) {
                    for (int i = 0; i < servers.length(); i++) {
                        JSONObject serversObject = servers.getJSONObject(i);
                        metaTraderServerElement = new MetaTraderServerElement(
                                serversObject.has("id") ? cleanValue(serversObject.getString("id")) : "",
                                serversObject.has("name") ? cleanValue(serversObject.getString("name")) : "",
                                serversObject.has("description") ? cleanValue(serversObject.getString("description")) : ""
                        );
                        row.items.add(metaTraderServerElement);
                    }
                }
            }
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Parses indicator signals into a two-level map: pair name to a map of lower-cased group name
     * to SignalsElement. Each indicator word becomes an int via toSignalCode, the date is shifted
     * by the app's timezone offset, and each element is flagged favorite if its pair is in the
     * stored favorites. Pairs marked as favorites are placed at the front of the result, in the
     * order they appear in the stored favorites array.
     */
    public static SignalsListResponse parseSignals(String data) {
        SignalsListResponse row = new SignalsListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            SignalsElement signalList;
            // LinkedHashMap keeps pairs in the order they are first met while reading items, which
            // becomes the order of non-favorite pairs in the result.
            Map<String, HashMap<String, SignalsElement>> unsortedMap = new LinkedHashMap<>();
            row.items = new LinkedHashMap<>();
            // Favorites are read from preferences once per call; the same array drives both the
            // per-element favorite flag and the ordering step after the loop.
            String[] favoritesArray = BasePreferencesManager.getStringArray("SIGNALS_FAVORITES");

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                JSONObject items = jsonObject.getJSONObject("items");
                JSONArray arrNames = items.names();
                if (items.length() > 0) {
                    JSONObject contentChildObject;
                    String pair, pair_, groupName, date, key, timestamp, recommendation_text;
                    int ma10, ma20, ma50, ma100, macd, bbands, ichimoku, stochastic, williams, zigzag;
                    for (int i = 0; i < items.length(); i++) {
                        if (items.has(arrNames.getString(i))) {
                            contentChildObject = items.getJSONObject(arrNames.getString(i));
                            pair = contentChildObject.has("pair") ? cleanValue(contentChildObject.getString("pair")) : "";
                            pair_ = contentChildObject.has("pair_") ? cleanValue(contentChildObject.getString("pair_")) : "";
                            // Only items that carry a "pair" key get a bucket; items without one
                            // are parsed but never stored.
                            if (contentChildObject.has("pair")) {
                                if (!unsortedMap.containsKey(contentChildObject.getString("pair")))
                                    unsortedMap.put(contentChildObject.getString("pair"), new HashMap<>());
                                // The substitution applies only to pair_, and only when the item
                                // has a "pair" key, so for example "USDRUB" in pair_ becomes
                                // "USDRUR" while pair itself is unchanged.
                                if (pair_.contains("RUB"))
                                    pair_ = pair_.replace("RUB", "RUR");
                            }
                            date = contentChildObject.has("date") ? cleanValue(contentChildObject.getString("date")) : "";
                            // The timezone setting is parsed as an integer offset in minutes; if
                            // it is not numeric, Integer.parseInt throws and the whole response is
                            // marked condition 2.
                            timestamp = Helper.shiftDateToMinutes("yyyy-MM-dd HH:mm:ss", date, Integer.parseInt(TimezoneUtilities.getTimezone()));
                            // Missing indicators default to 0, the same code toSignalCode gives
                            // for unknown words, so absent and unrecognised values can't be told
                            // apart afterwards.
                            ma10 = contentChildObject.has("ma10") ? toSignalCode(contentChildObject.getString("ma10")) : 0;
                            ma20 = contentChildObject.has("ma20") ? toSignalCode(contentChildObject.getString("ma20")) : 0;
                            ma50 = contentChildObject.has("ma50") ? toSignalCode(contentChildObject.getString("ma50")) : 0;
                            ma100 = contentChildObject.has("ma100") ? toSignalCode(contentChildObject.getString("ma100")) : 0;
                            macd = contentChildObject.has("macd") ? toSignalCode(contentChildObject.getString("macd")) : 0;
                            bbands = contentChildObject.has("bbands") ? toSignalCode(contentChildObject.getString("bbands")) : 0;
                            ichimoku = contentChildObject.has("ichimoku") ? toSignalCode(contentChildObject.getString("ichimoku")) : 0;
                            stochastic = contentChildObject.has("stochastic") ? toSignalCode(contentChildObject.getString("stochastic")) : 0;
                            williams = contentChildObject.has("williams") ? toSignalCode(contentChildObject.getString("williams")) : 0;
                            zigzag = contentChildObject.has("zigzag") ? toSignalCode(contentChildObject.getString("zigzag")) : 0;
                            key = arrNames.getString(i);
                            groupName = contentChildObject.has("group_name") ? cleanValue(contentChildObject.getString("group_name")) : "";
                            recommendation_text = contentChildObject.has("recommendation_text") ? cleanValue(contentChildObject.getString("recommendation_text")) : "";
                            // The favorite check uses the cleaned pair, while the bucket key uses
                            // the raw "pair" string; for a pair stored as JSON null the two differ
                            // ("" versus "null").
                            boolean favorite = ArrayUtils.contains(favoritesArray, pair);
                            signalList = new SignalsElement(ma10, ma20, ma50, ma100, macd, bbands,
                                    ichimoku, stochastic, williams, zigzag,
                                    key, pair, pair_, groupName, date, timestamp, recommendation_text, favorite);
                            if (contentChildObject.has("pair")) {
                                // Within a pair, elements are keyed by lower-cased group name, so
                                // two items for the same pair and group, such as "Daily" and
                                // "daily", overwrite each other and the later one stays.
                                unsortedMap.get(contentChildObject.getString("pair")).put(signalList.getGroupName().toLowerCase(), signalList);
                            }
                        }
                    }
                }
            }

            // Favorite pairs are inserted first with a null value purely to fix their position in
            // the LinkedHashMap; favorites no longer present in the feed are skipped.
            if (unsortedMap.size() > 0 && favoritesArray != null && favoritesArray.length > 0) {
                for (String pair : favoritesArray) {
                    if (unsortedMap.containsKey(pair)) {
                        row.items.put(pair, null);
                    }
                }
            }
            // putAll replaces the placeholder values without moving their keys, so with favorites
            // ["EURUSD"] and feed order GBPUSD, EURUSD the result order is EURUSD, GBPUSD. When no
            // pairs were read, no placeholders are added either.
            if (unsortedMap.size() > 0)
                row.items.putAll(unsortedMap);
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
            // The stack trace is printed in addition to the condition code; the method still
            // returns normally.
            jsonext.printStackTrace();
        }
        return row;
    }

    /**
     * Parses one strategy's details, including three optional string arrays (timeframe,
     * indicators, file_info). On success it sets condition 0 and on failure returns a response
     * built with 1, the opposite of the list parsers' convention.
     */
    public static StrategiesInfoResponse parseStrategiesDetails(String data) {
        StrategiesInfoResponse row = null;
        try {
            JSONObject jsonObject = new JSONObject(data);

            // Each array stays null when its key is missing or not an array, and becomes a
            // zero-length array when the JSON array is empty, so consumers must handle both.
            String[] timeFrameArray = null;
            if (jsonObject.has("timeframe") && jsonObject.get("timeframe") instanceof JSONArray) {
                JSONArray timeFrame = jsonObject.getJSONArray("timeframe");
                // getString on each element turns numbers and nested values into text, so a
                // numeric timeframe such as 15 arrives as "15".
                timeFrameArray = new String[timeFrame.length()];
                if (timeFrame.length() > 0) {
                    for (int i = 0; i < timeFrame.length(); i++) {
                        timeFrameArray[i] = timeFrame.getString(i);
                    }
                }
            }
            String[] indicatorsArray = null;
            if (jsonObject.has("indicators") && jsonObject.get("indicators") instanceof JSONArray) {
                JSONArray indicators = jsonObject.getJSONArray("indicators");
                indicatorsArray = new String[indicators.length()];
                if (indicators.length() > 0) {
                    for (int i = 0; i < indicators.length(); i++) {
                        indicatorsArray[i] = indicators.getString(i);
                    }
                }
            }
            String[] fileArray = null;
            if (jsonObject.has("file_info") && jsonObject.get("file_info") instanceof JSONArray) {
                JSONArray fileInfo = jsonObject.getJSONArray("file_info");
                fileArray = new String[fileInfo.length()];
                if (fileInfo.length() > 0) {
                    for (int i = 0; i < fileInfo.length(); i++) {
                        fileArray[i] = fileInfo.getString(i);
                    }
                }
            }
            // Array fields are passed in the constructor between the scalar fields in this exact
            // positional order.
            row = new StrategiesInfoResponse(
                    jsonObject.has("id") ? cleanValue(jsonObject.getString("id")) : "",
                    jsonObject.has("title") ? cleanValue(jsonObject.getString("title")) : "",
                    jsonObject.has("short") ? cleanValue(jsonObject.getString("short")) : "",
                    jsonObject.has("text") ? cleanValue(jsonObject.getString("text")) : "",
                    jsonObject.has("img") ? cleanValue(jsonObject.getString("img")) : "",
                    jsonObject.has("lang") ? cleanValue(jsonObject.getString("lang")) : "",
                    timeFrameArray,
                    indicatorsArray,
                    jsonObject.has("status") ? cleanValue(jsonObject.getString("status")) : "",
                    fileArray,
                    jsonObject.has("created_at") ? cleanValue(jsonObject.getString("created_at")) : ""
            );
            // Success here is 0, unlike the list parsers, where 1 means success.
            row.setCondition(0);
        } catch (Exception jsonext) {
            // Failures before construction leave row null, but the catch replaces it, so callers
            // never get null back.
            row = new StrategiesInfoResponse(1);
        }
        return row;
    }

    /**
     * Parses one page of the strategies list from an "items" array, each with an optional
     * timeframe array, sorted by created_at descending. Past the last page it returns an empty
     * list with condition 1.
     */
    public static StrategiesListResponse parseStrategiesList(String data, int page) {
        StrategiesListResponse row = new StrategiesListResponse();
        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            StrategiesListElement strategiesList;

            row.items = new ArrayList<>();

            if (jsonObject.has("pagination") && jsonObject.get("pagination") instanceof JSONObject) {
                JSONObject pagination = jsonObject.getJSONObject("pagination");

                // The list was created just above, so an out-of-range page returns an already
                // empty list; for example page 6 with pageCount 5 stops here.
                if (pagination.has("pageCount") && pagination.get("pageCount") instanceof Integer && page > pagination.getInt("pageCount")) {
                    row.setCondition(1);
                    return row;
                }
            }

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                JSONArray items = jsonObject.getJSONArray("items");

                if (items.length() > 0) {
                    JSONObject contentChildObject;
                    String[] timeFrame;
                    for (int i = 0; i < items.length(); i++) {
                        contentChildObject = items.getJSONObject(i);

                        timeFrame = null;
                        // timeFrame is reset to null on every iteration so one strategy's
                        // timeframes are never carried over to the next.
                        if (contentChildObject.has("timeframe") && contentChildObject.get("timeframe") instanceof JSONArray) {
                            JSONArray contentChildObjectTimeframe = contentChildObject.getJSONArray("timeframe");
                            timeFrame = new String[contentChildObjectTimeframe.length()];
                            if (contentChildObjectTimeframe.length() > 0) {
                                for (int j = 0; j < contentChildObjectTimeframe.length(); j++) {
                                    timeFrame[j] = contentChildObjectTimeframe.getString(j);
                                }
                            }
                        }

                        strategiesList = new StrategiesListElement(
                                contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "",
                                contentChildObject.has("title") ? cleanValue(contentChildObject.getString("title")) : "",
                                contentChildObject.has("img") ? cleanValue(contentChildObject.getString("img")) : "",
                                contentChildObject.has("status") ? cleanValue(contentChildObject.getString("status")) : "",
                                contentChildObject.has("created_at") ? cleanValue(contentChildObject.getString("created_at")) : "",
                                timeFrame);
                        row.items.add(strategiesList);
                    }
                }
            }
            if (row.items != null && row.items.size() > 0) {
                // Descending String order on created_at puts the newest strategy first, assuming
                // one zero-padded timestamp format across items.
                Collections.sort(row.items, (StrategiesListElement listElement1, StrategiesListElement listElement2)
                        -> listElement2.getCreatedAt().compareTo(listElement1.getCreatedAt()));
            }
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Parses a single video analytics record into a VideoAnalyticsListElement stored in row.item,
     * including an optional map of time markers to titles.
     */
    public static VideoAnalyticsDetailsResponse parseVideoAnalyticsDetails(String data) {
        VideoAnalyticsDetailsResponse row = new VideoAnalyticsDetailsResponse();
        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            VideoAnalyticsListElement videoAnalyticsListElement;

            // timeFrames stays null unless "time_frames" is a non-empty array; an empty array also
            // leaves it null rather than an empty map.
            HashMap<String, String> timeFrames = null;
            if (jsonObject.has("time_frames") && jsonObject.get("time_frames") instanceof JSONArray) {
                JSONArray timeFramesArray = jsonObject.getJSONArray("time_frames");
                if (timeFramesArray.length() > 0) {
                    timeFrames = new HashMap<>();
                    JSONObject tmpObject;
                    for (int i = 0; i < timeFramesArray.length(); i++) {
                        tmpObject = timeFramesArray.getJSONObject(i);
                        // Entries missing either key are skipped; a repeated time value keeps only
                        // the last title for it.
                        if (tmpObject.has("time") && tmpObject.has("title"))
                            timeFrames.put(tmpObject.getString("time"), tmpObject.getString("title"));
                    }
                }
            }

            videoAnalyticsListElement = new VideoAnalyticsListElement(
                    jsonObject.has("id") ? cleanValue(jsonObject.getString("id")) : "",
                    jsonObject.has("title") ? cleanValue(jsonObject.getString("title")) : "",
                    jsonObject.has("video_id") ? cleanValue(jsonObject.getString("video_id")) : "",
                    jsonObject.has("date_to") ? cleanValue(jsonObject.getString("date_to")) : "",
                    jsonObject.has("date_from") ? cleanValue(jsonObject.getString("date_from")) : "",
                    jsonObject.has("pair_") ? cleanValue(jsonObject.getString("pair_")) : "",
                    jsonObject.has("thumb_url") ? cleanValue(jsonObject.getString("thumb_url")) : "",
                    jsonObject.has("img_url") ? cleanValue(jsonObject.getString("img_url")) : "",
                    jsonObject.has("lang") ? cleanValue(jsonObject.getString("lang")) : "",
                    jsonObject.has("created_at") ? cleanValue(jsonObject.getString("created_at")) : "",
                    timeFrames);
            // row.item is only set on success; after a failure it is left as the constructor set
            // it.
            row.item = videoAnalyticsListElement;
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Parses one page of the video analytics list from an "items" object, keyed and sorted by
     * created_at, newest first. The page check behaves as in parseAnalyticsList.
     */
    public static VideoAnalyticsListResponse parseVideoAnalyticsList(String data, int page) {
        VideoAnalyticsListResponse row = new VideoAnalyticsListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            VideoAnalyticsListElement videoAnalyticsList;

            if (jsonObject.has("pagination") && jsonObject.get("pagination") instanceof JSONObject) {
                JSONObject pagination = jsonObject.getJSONObject("pagination");

                if (pagination.has("pageCount") && pagination.get("pageCount") instanceof Integer && page > pagination.getInt("pageCount")) {
                    row.items = new ArrayList<>();

                    row.setCondition(1);
                    return row;
                }
            }

            // When "items" is missing, not an object, or empty, the method falls through to the
            // final return with condition 0 and without assigning row.items.
            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONObject) {
                JSONObject items = jsonObject.getJSONObject("items");
                JSONArray arrNames = items.names();

                if (items.length() > 0) {
                    Map<String, VideoAnalyticsListElement> unsortedMap = new HashMap<>();
                    JSONObject contentChildObject;

                    for (int i = 0; i < items.length(); i++) {
                        // Every key from names() is read with getJSONObject, so a non-object item
                        // throws and fails the whole page with condition 2.
                        contentChildObject = items.getJSONObject(arrNames.getString(i));

                        HashMap<String, String> timeFrames = null;
                        if (contentChildObject.has("time_frames") && contentChildObject.get("time_frames") instanceof JSONArray) {
                            JSONArray timeFramesArray = contentChildObject.getJSONArray("time_frames");
                            if (timeFramesArray.length() > 0) {
                                timeFrames = new HashMap<>();
                                JSONObject tmpObject;
                                for (int j = 0; j < timeFramesArray.length(); j++) {
                                    tmpObject = timeFramesArray.getJSONObject(j);
                                    if (tmpObject.has("time") && tmpObject.has("title"))
                                        timeFrames.put(tmpObject.getString("time"), tmpObject.getString("title"));
                                }
                            }
                        }

                        videoAnalyticsList = new VideoAnalyticsListElement(
                                contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "",
                                contentChildObject.has("title") ? cleanValue(contentChildObject.getString("title")) : "",
                                contentChildObject.has("video_id") ? cleanValue(contentChildObject.getString("video_id")) : "",
                                contentChildObject.has("date_to") ? cleanValue(contentChildObject.getString("date_to")) : "",
                                contentChildObject.has("date_from") ? cleanValue(contentChildObject.getString("date_from")) : "",
                                contentChildObject.has("pair_") ? cleanValue(contentChildObject.getString("pair_")) : "",
                                contentChildObject.has("thumb_url") ? cleanValue(contentChildObject.getString("thumb_url")) : "",
                                contentChildObject.has("img_url") ? cleanValue(contentChildObject.getString("img_url")) : "",
                                contentChildObject.has("lang") ? cleanValue(contentChildObject.getString("lang")) : "",
                                contentChildObject.has("created_at") ? cleanValue(contentChildObject.getString("created_at")) : "",
                                timeFrames);
                        // Keyed by getCreatedAt(), so videos with identical creation timestamps,
                        // or several with none, collapse into a single entry, the last one read.
                        unsortedMap.put(videoAnalyticsList.getCreatedAt(), videoAnalyticsList);
                    }
                    row.items = new ArrayList<>();

                    if (unsortedMap.size() > 0) {
                        // Reverse String order gives newest first for "yyyy-MM-dd HH:mm:ss" style
                        // timestamps, with empty timestamps last.
                        Map<String, VideoAnalyticsListElement> sortedMap = new TreeMap<>((first, second) -> second.compareTo(first));
                        sortedMap.putAll(unsortedMap);
                        for (Map.Entry<String, VideoAnalyticsListElement> entry : sortedMap.entrySet())
                            row.items.add(entry.getValue());
                    }

                    // The early return here is the only path that sets condition 1 for a non-empty
                    // page.
                    row.setCondition(1);
                    return row;
                }
            }

        } catch (Exception jsonext) {
            // A parse error anywhere, including inside one item's time_frames, marks the whole
            // page failed.
            row.setCondition(2);
        }
        return row;
    }

    /**
     * Parses the video courses from an "items" array into id/title/url/player elements and sorts
     * them by id.
     */
    public static VideoCoursesListResponse parseVideoCoursesList(String data) {
        VideoCoursesListResponse row = new VideoCoursesListResponse();

        row.setCondition(0);
        try {
            JSONObject jsonObject = new JSONObject(data);
            VideoCoursesListElement videoCoursesListElement;
            row.items = new ArrayList<>();

            if (jsonObject.has("items") && jsonObject.get("items") instanceof JSONArray) {
                JSONArray items = jsonObject.getJSONArray("items");

                if (items.length() > 0) {
                    JSONObject contentChildObject;

                    for (int i = 0; i < items.length(); i++) {
                        contentChildObject = items.getJSONObject(i);
                        videoCoursesListElement = new VideoCoursesListElement(
                                contentChildObject.has("id") ? cleanValue(contentChildObject.getString("id")) : "",
                                contentChildObject.has("title") ? cleanValue(contentChildObject.getString("title")) : "",
                                contentChildObject.has("url") ? cleanValue(contentChildObject.getString("url")) : "",
                                contentChildObject.has("player") ? cleanValue(contentChildObject.getString("player")) : ""
                        );
                        row.items.add(videoCoursesListElement);
                    }
                }
            }
            if (row.items != null && row.items.size() > 0) {
                // Ids are compared as Strings, not numbers, so "10" sorts before "9"; the order is
                // numeric only while all ids have the same number of digits.
                Collections.sort(row.items, (VideoCoursesListElement listElement1, VideoCoursesListElement listElement2)
                        -> listElement1.getId().compareTo(listElement2.getId()));
            }
            row.setCondition(1);
        } catch (Exception jsonext) {
            row.setCondition(2);
        }
        return row;
    }

}
