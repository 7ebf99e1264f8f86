/*
 * Wraps one VideoAnalyticsListElement, not a list, together with a parse condition code set by the
 * producer.
 */
package com.wellelia.main.code.objects;

public class VideoAnalyticsDetailsResponse {

    public final static int PARSE_SUCCESS = 1;
    public final static int PARSE_NULL = 0;
    public final static int PARSE_FAIL = 2;

    public VideoAnalyticsListElement item;
    /**
     * Starts at PARSE_NULL (0); item stays null until assigned.
     */
    private int condition = PARSE_NULL;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
