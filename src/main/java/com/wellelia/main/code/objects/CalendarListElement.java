/*
 * One row of the economic calendar list, with every value kept as the string it was given.
 * Priority is a digit string compared as text, so code that checks it must match "3", not the
 * number 3.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one event of the economic calendar
 */
public class CalendarListElement {

    private final String actual;
    private final String countryCode;
    private final String countryName;
    private final String createdAt;
    private final String event;
    private final String forecast;
    private final String id;
    private final String lang;
    private final String previous;
    /**
     * "1" low, "2" medium, "3" high.
     */
    private final String priority;
    private final String time;

    /**
     * Takes eleven Strings in the order id, time, countryCode, countryName, event, priority,
     * previous, forecast, actual, lang, createdAt. Priority is the sixth, and a swapped pair of
     * arguments compiles without warning.
     */
    public CalendarListElement(String id, String time, String countryCode, String countryName, String event, String priority, String previous, String forecast, String actual, String lang, String createdAt) {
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
        this.createdAt = createdAt;
    }

    public String getActual() {
        return actual;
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

    public String getForecast() {
        return forecast;
    }

    public String getId() {
        return id;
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

}
