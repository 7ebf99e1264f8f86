/*
 * Holds the fields of one push notification, all set once in the constructor and read through
 * getters. The type is stored exactly as given: nothing here checks it against the 0 to 4 codes in
 * the class comment, and nothing here derives it from the other fields.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps the data of one push notification. Type comes from the topic: 1 fund, 2 video,
 * 3 calendar, 4 custom, otherwise 0.
 */
public class NotificationItem {

    private final String clickAction;
    private final String date;
    private final String id;
    private final String message;
    private final String pair;
    private final String timeframes;
    private final String title;
    /**
     * The only int field; the caller picks its value, and the class never changes it.
     */
    private final int type;
    private final String url;
    private final String videoId;

    /**
     * Takes nine Strings and then the int type last, so a misordered string argument compiles and
     * ends up under the wrong getter.
     */
    public NotificationItem(String id, String clickAction, String message, String videoId, String timeframes, String title, String pair, String url, String date, int type) {
        this.id = id;
        this.clickAction = clickAction;
        this.message = message;
        this.videoId = videoId;
        this.timeframes = timeframes;
        this.title = title;
        this.pair = pair;
        this.url = url;
        this.date = date;
        this.type = type;
    }

    public String getClickAction() {
        return clickAction;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getPair() {
        return pair;
    }

    public String getTimeframes() {
        return timeframes;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoId() {
        return videoId;
    }

}
