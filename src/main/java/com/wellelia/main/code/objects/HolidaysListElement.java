/*
 * Holds one exchange holiday, with a day number kept beside the date string. The constructor
 * stores whatever it is given and does not check that day matches date.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one exchange holiday
 */
public class HolidaysListElement {

    private final String countryCode;
    private final String countryName;
    private final String currency;
    private final String date;
    /**
     * Day of the month of date, 0 when there is no date.
     */
    private final int day;
    private final String exchangeName;
    private final String holiday;
    private final String lang;

    /**
     * The int day comes first and the strings follow. For example, a caller passing the date of
     * the 14th would also pass 14, or 0 when date is missing.
     */
    public HolidaysListElement(int day, String date, String countryCode, String countryName, String currency, String exchangeName, String holiday, String lang) {
        this.day = day;
        this.date = date;
        this.countryCode = countryCode;
        this.countryName = countryName;
        this.currency = currency;
        this.exchangeName = exchangeName;
        this.holiday = holiday;
        this.lang = lang;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public String getExchangeName() {
        return exchangeName;
    }

    public String getHoliday() {
        return holiday;
    }

}
