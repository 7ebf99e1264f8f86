/*
 * Holds one central bank's current rate as strings, plus a public history list. A caller attaches
 * the list after construction, and until then it is null.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

/**
 * Class that wraps the interest rate of one central bank
 */
public class InterestListElement {

    /**
     * Rate history; null until assigned.
     */
    public ArrayList<InterestHistoryElement> history;

    /**
     * Every string field is set once in the constructor; only history can be changed afterwards.
     */
    private final String bank;
    private final String countryCode;
    private final String id;
    private final String modificationDate;
    private final String rate;

    /**
     * Does not touch history, so a reader must check it for null before iterating.
     */
    public InterestListElement(String id, String countryCode, String bank, String rate, String modificationDate) {
        this.id = id;
        this.countryCode = countryCode;
        this.bank = bank;
        this.rate = rate;
        this.modificationDate = modificationDate;
    }

    public String getBank() {
        return bank;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getId() {
        return id;
    }

    public String getModificationDate() {
        return modificationDate;
    }

    public String getRate() {
        return rate;
    }

}
