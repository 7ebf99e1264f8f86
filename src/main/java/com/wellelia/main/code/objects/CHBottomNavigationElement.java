/*
 * Holds one bottom-navigation tab as three int ids, set once in the constructor.
 */
package com.wellelia.main.code.objects;

/**
 * Class that wraps one tab of the bottom navigation; icon and title are resource ids
 */
public class CHBottomNavigationElement {

    private final int icon;
    private final int id;
    private final int title;

    /**
     * The arguments come as id, icon, title, while the fields are declared icon, id, title. All
     * three are ints, so a swap compiles silently.
     */
    public CHBottomNavigationElement(int id, int icon, int title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getTitle() {
        return title;
    }

}
