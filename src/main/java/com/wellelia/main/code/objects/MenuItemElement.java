/*
 * Describes one menu entry by name, icon, an optional value, a TYPE_ code and an ACTION_ code.
 * Each of the three constructors sets every field, and a field the caller does not supply falls
 * back to null or -1.
 */
package com.wellelia.main.code.objects;

public class MenuItemElement {

    /**
     * TYPE_ codes 0 to 5 go into type and ACTION_ codes 0 to 5 go into action. The two sets share
     * numbers, so they only mean something in their own field.
     */
    public final static int TYPE_BROWSER = 0;
    public final static int TYPE_IN_APP_BROWSER = 1;
    public final static int TYPE_PLAY_STORE = 2;
    public final static int TYPE_PLAY_STORE_DEV = 3;
    public final static int TYPE_ACTION = 4;
    public final static int TYPE_IN_APP_BROWSER_LF = 5;

    public final static int ACTION_LANGUAGES = 0;
    public final static int ACTION_TIMEZONE = 1;
    public final static int ACTION_DAY_NIGHT = 2;
    public final static int ACTION_SETTINGS = 3;
    public final static int ACTION_ABOUT_APP = 4;
    public final static int ACTION_LOGOUT = 5;

    private final int type;
    private final String name;
    private final String icon;
    private final String value;
    /**
     * Is -1 when the entry was built without an action, which matches none of the ACTION_ codes.
     */
    private final int action;

    public MenuItemElement(String name, String value, int type, String icon, int action) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.icon = icon;
        this.action = action;
    }

    // Die Initialisierung ist für Menu Action Items, wo ein Event Listener benötigt wird
    public MenuItemElement(String name, int type, String icon, int action) {
        this.type = type;
        this.name = name;
        this.value = null;
        this.icon = icon;
        this.action = action;
    }

    /**
     * Sets action to -1, so getAction cannot be used to tell these entries apart.
     */
    public MenuItemElement(String name, String value, int type, String icon) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.icon = icon;
        this.action = -1;
    }

    public int getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

}
