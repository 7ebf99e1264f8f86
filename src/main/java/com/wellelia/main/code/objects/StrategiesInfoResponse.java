/*
 * Carries the full details of one strategy, or only a condition code when there is no data to
 * hold. It has two separate constructors: one fills every data field, and the other fills only the
 * condition and sets every data field to null. The condition can still be changed later through
 * setCondition.
 */
package com.wellelia.main.code.objects;

public class StrategiesInfoResponse {

    /**
     * Here success is 0 and failure is 1, unlike the other response classes in this package, where
     * success is 1 and 0 means not parsed.
     */
    public static final int PARSE_SUCCESS = 0;
    public static final int PARSE_FAIL = 1;

    private final String createdAt;
    /**
     * The three array fields keep the caller's arrays as passed, so their getters return those
     * same arrays.
     */
    private final String[] fileInfo;
    private final String fullDescription;
    private final String id;
    private final String img;
    private final String[] indicators;
    private final String lang;
    private final String shortDescription;
    private final String status;
    private final String[] timeframe;
    private final String title;

    /**
     * Not final and not initialised, so it defaults to 0, which here equals PARSE_SUCCESS.
     */
    private int condition;

    /**
     * Leaves condition at 0, so an object built this way already reports PARSE_SUCCESS without a
     * call to setCondition.
     */
    public StrategiesInfoResponse(String id, String title, String shortDescription, String fullDescription, String img, String lang, String[] timeframe, String[] indicators, String status, String[] fileInfo, String createdAt) {
        this.id = id;
        this.title = title;
        this.shortDescription = shortDescription;
        this.fullDescription = fullDescription;
        this.img = img;
        this.lang = lang;
        this.timeframe = timeframe;
        this.indicators = indicators;
        this.status = status;
        this.fileInfo = fileInfo;
        this.createdAt = createdAt;
    }

    /**
     * Every getter except getCondition returns null on an object built this way, so callers should
     * check the condition first.
     */
    public StrategiesInfoResponse(int condition) {
        this.id = null;
        this.title = null;
        this.shortDescription = null;
        this.fullDescription = null;
        this.img = null;
        this.lang = null;
        this.timeframe = null;
        this.indicators = null;
        this.status = null;
        this.fileInfo = null;
        this.createdAt = null;
        this.condition = condition;
    }

    public int getCondition() {
        return condition;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String[] getFileInfo() {
        return fileInfo;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String[] getIndicators() {
        return indicators;
    }

    public String getLang() {
        return lang;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getStatus() {
        return status;
    }

    public String[] getTimeframe() {
        return timeframe;
    }

    public String getTitle() {
        return title;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

}
