/*
 * Holds one past value row of a calendar event, as four strings kept exactly as given.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one past value row of a calendar event
 */
public class CalendarInfoElement {

    private final String actual;
    private final String forecast;
    private final String previous;
    private final String time;

    /**
     * Time comes first, then actual, forecast and previous, all Strings, so the order must match
     * the caller's or values land in the wrong column.
     */
    public CalendarInfoElement(String time, String actual, String forecast, String previous) {
        this.time = time;
        this.actual = actual;
        this.forecast = forecast;
        this.previous = previous;
    }

    public String getActual() {
        return actual;
    }

    public String getForecast() {
        return forecast;
    }

    public String getPrevious() {
        return previous;
    }

    public String getTime() {
        return time;
    }

}
