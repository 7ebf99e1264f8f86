/*
 * Pairs a list of CalendarListElement items with a parse condition code that the producer sets
 * after filling, or failing to fill, the list.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

/**
 * Class that wraps result from backend
 */
public class CalendarListResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public ArrayList<CalendarListElement> items;
    /**
     * Starts at PARSE_NULL (0); setCondition replaces it with PARSE_SUCCESS (1), PARSE_FAIL (2) or
     * any other int.
     */
    private int condition = PARSE_NULL;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
