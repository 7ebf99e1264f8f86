/*
 * One row of the analytics list, either a full item or a date header that groups the items after
 * it. The long constructor builds an item, and elementType keeps its initial 1. The one-argument
 * constructor passes everything but createdDate as null, then sets elementType to 0, so a list
 * adapter can branch on getElementType. The caller supplies createdAt, createdDate and createdTime
 * separately; nothing here derives one from another.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one item of the analytics list, or a date header placed before a group of items
 */
public class AnalyticsListElement {

    private final String createdAt;
    private final String createdDate;
    private final String createdTime;
    private final String direction;
    private final String id;
    private final String img;
    private final String pair;
    private final String shortText;
    private final String text;
    private final String title;
    private final String typeIndex;
    private final String typeText;
    /**
     * 0 for a date header, 1 for an item.
     */
    private int elementType = 1;

    /**
     * Leaves elementType at the 1 set by its initializer, marking an item row.
     */
    public AnalyticsListElement(String id, String title, String text, String pair, String typeIndex, String typeText, String direction, String createdAt, String createdDate, String createdTime, String img, String shortText) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.pair = pair;
        this.typeIndex = typeIndex;
        this.typeText = typeText;
        this.direction = direction;
        this.createdAt = createdAt;
        this.createdDate = createdDate;
        this.createdTime = createdTime;
        this.img = img;
        this.shortText = shortText;
    }

    /**
     * Date header: every getter except getCreatedDate and getElementType returns null.
     */
    public AnalyticsListElement(String createdDate) {
        // createdDate is the ninth argument, the same slot the item constructor uses, so
        // getCreatedDate works for both kinds of row.
        this(null, null, null, null, null, null, null, null, createdDate, null, null, null);
        // This must follow this(...), which Java requires to come first. The field initializer
        // already set 1 during the delegated call, and this line overwrites it.
        this.elementType = 0;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDirection() {
        return direction;
    }

    public int getElementType() {
        return elementType;
    }

    public String getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getPair() {
        return pair;
    }

    public String getShortText() {
        return shortText;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeText() {
        return typeText;
    }

}
