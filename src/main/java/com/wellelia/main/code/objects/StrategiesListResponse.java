/*
 * Holds a list of StrategiesListElement items and a parse condition code, both set by the code
 * that builds it.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

public class StrategiesListResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public ArrayList<StrategiesListElement> items;
    /**
     * Is PARSE_NULL (0) until setCondition is called; items is null until assigned.
     */
    private int condition = PARSE_NULL;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
