/*
 * Wraps a list of VideoCoursesListElement items together with a parse condition code that the
 * producer sets when it is done.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

/**
 * Class that wraps result from backend
 */
public class VideoCoursesListResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public ArrayList<VideoCoursesListElement> items;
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
