/*
 * Holds the details of one calendar event, plus a public list of past values and a mutable outcome
 * code. The data constructor does not set condition, so it stays 0, which is neither the success
 * value 1 nor the failure value 2, until setCondition is called. The condition-only constructor
 * nulls every string field. Items is never filled here: a caller assigns it after construction,
 * and both constructors leave it null.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

/**
 * Details of one calendar event. Unlike StrategiesInfoResponse, success is 1 and failure is 2.
 */
public class CalendarInfoResponse {

    /**
     * Past values of the event; null until assigned.
     */
    public ArrayList<CalendarInfoElement> items;

    private final String actual;
    private final String countryCode;
    private final String countryName;
    private final String createdAt;
    private final String event;
    private final String eventDescription;
    private final String forecast;
    private final String id;
    private final String lang;
    private final String previous;
    private final String priority;
    private final String time;
    /**
     * This is not final, because setCondition can change it after construction; the default 0
     * shows up when no one has set it.
     */
    private int condition;

    public CalendarInfoResponse(String id, String time, String countryCode, String countryName, String event, String priority, String previous, String forecast, String actual, String lang, String eventDescription, String createdAt) {
        this.id = id;
        this.time = time;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.event = event;
        this.priority = priority;
        this.previous = previous;
        this.forecast = forecast;
        this.actual = actual;
        this.lang = lang;
        this.eventDescription = eventDescription;
        this.createdAt = createdAt;
    }

    /**
     * For a result without data: every getter except getCondition returns null.
     */
    public CalendarInfoResponse(int condition) {
        // The delegation has to come first, and it leaves condition at 0, so the next line is what
        // gives this instance its outcome.
        this(null, null, null, null, null, null, null, null, null, null, null, null);
        this.condition = condition;
    }

    public String getActual() {
        return actual;
    }

    public int getCondition() {
        return condition;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getEvent() {
        return event;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public String getForecast() {
        return forecast;
    }

    public String getPrevious() {
        return previous;
    }

    public String getPriority() {
        return priority;
    }

    public String getTime() {
        return time;
    }

    /**
     * This is the only way a data-carrying instance gets a condition other than 0.
     */
    public void setCondition(int condition) {
        this.condition = condition;
    }

}
