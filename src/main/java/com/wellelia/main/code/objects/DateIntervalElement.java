/*
 * Stores a numbered interval as two strings, from and to, either through the three-argument
 * constructor or through the empty constructor followed by setters.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps an indexed date interval
 */
public class DateIntervalElement {

    /**
     * Boxed, so the empty constructor leaves it null.
     */
    private Integer index;
    private String from;
    private String to;

    public DateIntervalElement() {

    }

    public String getFrom() {
        return from;
    }

    /**
     * Unboxes index, so after the empty constructor setIndex must run first or this throws
     * NullPointerException.
     */
    public int getIndex() {
        return index;
    }

    public String getTo() {
        return to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public DateIntervalElement(int index, String from, String to) {
        this.index = index;
        this.from = from;
        this.to = to;
    }

}
