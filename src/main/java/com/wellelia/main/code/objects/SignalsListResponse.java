/*
 * Holds signal data grouped in two levels, from an outer String key to an inner String-keyed map
 * of SignalsElement, together with a parse condition code. The TYPE_SIGNALS_ constants are ints
 * from 0 to 7 and are not used by this class itself.
 */
package com.wellelia.main.code.objects;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Class that wraps result from backend
 */
public class SignalsListResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public final static int TYPE_SIGNALS_UNKNOWN = 0;
    public final static int TYPE_SIGNALS_DOWN1 = 1;
    public final static int TYPE_SIGNALS_DOWN2 = 2;
    public final static int TYPE_SIGNALS_DOWN3 = 3;
    public final static int TYPE_SIGNALS_UP1 = 4;
    public final static int TYPE_SIGNALS_UP2 = 5;
    public final static int TYPE_SIGNALS_UP3 = 6;
    public final static int TYPE_SIGNALS_RIGHT1 = 7;

    /**
     * The outer LinkedHashMap keeps its keys in insertion order, while each inner HashMap makes no
     * ordering promise.
     */
    public LinkedHashMap<String, HashMap<String, SignalsElement>> items;
    /**
     * Is PARSE_NULL (0) until setCondition runs.
     */
    private int condition = PARSE_NULL;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
