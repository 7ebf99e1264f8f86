/*
 * Holds the fixed id, title, url and player strings of one video entry, plus a mutable counter.
 */
package com.wellelia.main.code.objects;

public class VideoCoursesListElement {

    private final String id;
    private final String player;
    private final String title;
    private final String url;
    /**
     * The constructor does not set this, so it starts at 0 and changes only through setCounter.
     */
    private int counter;

    /**
     * Parameter order is id, title, url, player, while the fields are declared id, player, title,
     * url.
     */
    public VideoCoursesListElement(String id, String title, String url, String player) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.player = player;

    }

    public int getCounter() {
        return counter;
    }

    public String getId() {
        return id;
    }

    public String getPlayer() {
        return player;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

}
