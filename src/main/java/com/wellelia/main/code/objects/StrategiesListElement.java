/*
 * Holds the summary fields of one strategy entry, all fixed at construction and returned unchanged
 * by the getters.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one item of the strategies list
 */
public class StrategiesListElement {

    private final String createdAt;
    private final String id;
    private final String img;
    private final String status;
    private final String title;
    /**
     * The array is stored and returned as passed, so changes the caller makes to it later are
     * visible through getTimeframe.
     */
    private final String[] timeframe;

    /**
     * Parameter order differs from field order: id, title, img, status, createdAt, then timeframe.
     */
    public StrategiesListElement(String id, String title, String img, String status, String createdAt, String[] timeframe) {
        this.id = id;
        this.title = title;
        this.img = img;
        this.status = status;
        this.createdAt = createdAt;
        this.timeframe = timeframe;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String[] getTimeframe() {
        return timeframe;
    }

}
