package com.wellelia.main.code.objects;

/**
 * Choice item carrying a pair name; only selected can change after construction.
 */
public class SignalsListChoiceItem {

    private final String key;
    private final String pair;
    private final String value;
    private boolean selected;

    /**
     * Argument order is key, value, pair; starts unselected.
     */
    public SignalsListChoiceItem(String key, String value, String pair) {
        this.key = key;
        this.value = value;
        this.pair = pair;
        this.selected = false;
    }

    public SignalsListChoiceItem(String key, String value, String pair, boolean selected) {
        this.key = key;
        this.value = value;
        this.pair = pair;
        this.selected = selected;
    }

    // Getter für Key des Wertes
    public String getKey() {
        return key;
    }

    // Getter für Pair-Name
    public String getPair() {
        return pair;
    }

    // Getter für Wert für das Drop-Down-Menu
    public String getValue() {
        return value;
    }

    // Getter für vorrausgewählte Wert
    public boolean isSelected() {
        return selected;
    }

    // Setter für vorrausgewählte Wert
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
