/*
 * Holds a list of AnalyticsListElement items plus a parse condition; both are filled in by whoever
 * builds the object.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

public class AnalyticsListResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public ArrayList<AnalyticsListElement> items;
    /**
     * Starts as PARSE_NULL (0), and items stays null until it is assigned.
     */
    private int condition = PARSE_NULL;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
