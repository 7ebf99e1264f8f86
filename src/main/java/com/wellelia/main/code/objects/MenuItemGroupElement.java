/*
 * Groups an array of MenuItemElement under an int title, both fixed at construction.
 */
package com.wellelia.main.code.objects;

public class MenuItemGroupElement {

    private final int title;
    private final MenuItemElement[] items;

    public MenuItemGroupElement(int title, MenuItemElement[] items) {
        this.title = title;
        // The array reference is kept as given, so later changes to that array show through
        // getItems.
        this.items = items;
    }

    public MenuItemElement[] getItems() {
        return items;
    }

    public int getTitle() {
        return title;
    }

}
