/*
 * Holds one video analytics item: strings for ids, dates, pairs and image links, plus an optional
 * map of video time to title. Everything is set once in the constructor. The map is kept as a
 * HashMap so that, per its field comment, the whole map can travel in an intent.
 */
package com.wellelia.main.code.objects;

import java.util.HashMap;

/**
 * Class that wraps one video analytics item
 */
public class VideoAnalyticsListElement {

    private final String createdAt;
    private final String dateFrom;
    private final String dateTo;
    private final String id;
    private final String imgUrl;
    private final String lang;
    private final String pairs;
    private final String thumbUrl;
    /**
     * Video time mapped to its title; null when the item has none. Kept as a HashMap so it can go
     * into an intent as a Serializable extra.
     */
    private final HashMap<String, String> timeFrames;
    private final String title;
    private final String videoId;

    /**
     * Takes dateTo before dateFrom, the reverse of the field order. Both are Strings, so a swap
     * compiles. timeFrames is stored as the reference passed in.
     */
    public VideoAnalyticsListElement(String id, String title, String videoId, String dateTo, String dateFrom, String pairs, String thumbUrl, String imgUrl, String lang, String createdAt, HashMap<String, String> timeFrames) {
        this.id = id;
        this.title = title;
        this.videoId = videoId;
        this.dateTo = dateTo;
        this.dateFrom = dateFrom;
        this.pairs = pairs;
        this.thumbUrl = thumbUrl;
        this.imgUrl = imgUrl;
        this.lang = lang;
        this.createdAt = createdAt;
        this.timeFrames = timeFrames;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLang() {
        return lang;
    }

    public String getPairs() {
        return pairs;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    /**
     * Returns the stored map itself, so a caller that changes it also changes this element. It may
     * be null.
     */
    public HashMap<String, String> getTimeFrames() {
        return timeFrames;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoId() {
        return videoId;
    }

}
