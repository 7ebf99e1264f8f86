package com.wellelia.main.code.objects;

/**
 * Klasse dient um einen Wert zur Liste mit Auswahl hinzufügen und schon etwas vorauswählen zu
 * können
 */
public class ListChoiceItem {

    private final String key;
    private final String value;
    /**
     * The only mutable field; key and value are fixed at construction.
     */
    private boolean selected;

    public ListChoiceItem(String key, String value, boolean selected) {
        this.key = key;
        this.value = value;
        this.selected = selected;
    }

    /**
     * Starts unselected; use the three-argument constructor to preselect.
     */
    public ListChoiceItem(String key, String value) {
        this.key = key;
        this.value = value;
        this.selected = false;
    }

    // Getter für Key des Wertes
    public String getKey() {
        return key;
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
