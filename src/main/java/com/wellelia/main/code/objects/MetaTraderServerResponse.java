/*
 * Pairs a list of MetaTraderServerElement items with a parse condition code, both set after
 * construction.
 */
package com.wellelia.main.code.objects;

import java.util.List;

public class MetaTraderServerResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public List<MetaTraderServerElement> items;
    /**
     * Stays PARSE_NULL (0) until setCondition runs; items is null until assigned.
     */
    private int condition = PARSE_NULL;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
