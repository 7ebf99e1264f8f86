package com.wellelia.main.code.objects;

/**
 * Class that wraps one item from a rate history
 */
public class InterestHistoryElement {

    /**
     * Date and rate are kept as the strings given; neither is parsed here.
     */
    private final String date;
    private final String rate;

    public InterestHistoryElement(String date, String rate) {
        this.date = date;
        this.rate = rate;
    }

    public String getDate() {
        return date;
    }

    public String getRate() {
        return rate;
    }

}
