package com.wellelia.main.code.objects;

/**
 * Typed text fragment; "&nbsp;" is stripped from the data
 */
public class RenderDetailsTextObject {

    private final String type;
    private final String data;

    public RenderDetailsTextObject(String type, String data) {
        this.type = type;
        // Every "&nbsp;" is removed rather than turned into a space, so "a&nbsp;b" becomes "ab". A
        // null data throws NullPointerException.
        this.data = data.replace("&nbsp;", "");
    }

    public String getData() {
        return data;
    }

    public String getType() {
        return type;
    }

}
