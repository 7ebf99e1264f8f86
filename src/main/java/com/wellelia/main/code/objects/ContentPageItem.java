package com.wellelia.main.code.objects;

/**
 * Describes one tab; it carries a web page config, sub pages or neither, never both.
 */
public class ContentPageItem {

    private final int tabIndex;
    private final int iconResId, titleResId;
    private final int access;
    /**
     * Set only by the sub page constructor and null otherwise; the array is kept as passed, not
     * copied.
     */
    private final ContentPageItem[] subPages;
    /**
     * Set only by the WebPageConfig constructor; null for the other two.
     */
    private final WebPageConfig webPageConfig;

    /**
     * Die Initialisierung dient dazu um eine Übersicht mit UI-Elementen zu erstellen
     *
     * @param tabIndex   Tab-Position
     * @param iconResId  Icon des Tabs
     * @param titleResId R.String enum
     * @param access     Access-Rolle
     */
    public ContentPageItem(int tabIndex, int iconResId, int titleResId, int access) {
        this.tabIndex = tabIndex;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.access = access;
        this.webPageConfig = null;
        this.subPages = null;
    }

    /**
     * Leaves subPages null, so this item has a web page but no sub pages.
     */
    public ContentPageItem(int tabIndex, int iconResId, int titleResId, int access, WebPageConfig webPageConfig) {
        this.tabIndex = tabIndex;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.access = access;
        this.webPageConfig = webPageConfig;
        this.subPages = null;
    }

    /**
     * Leaves webPageConfig null, so this item has sub pages but no web page.
     */
    public ContentPageItem(int tabIndex, int iconResId, int titleResId, int access, ContentPageItem[] subPages) {
        this.tabIndex = tabIndex;
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.access = access;
        this.webPageConfig = null;
        this.subPages = subPages;
    }

    /**
     * Getter für Access-Rolle
     *
     * @return Access-Rolle
     */
    public int getAccess() {
        return access;
    }

    /**
     * Getter für Icon des Tabs
     *
     * @return Icon des Tabs
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the stored array itself, or null unless built with sub pages.
     */
    public ContentPageItem[] getSubPages() {
        return subPages;
    }

    /**
     * Getter für die Tab-Position
     *
     * @return Tab-Position
     */
    public int getTabIndex() {
        return tabIndex;
    }

    /**
     * Getter für den Title des Tabs
     *
     * @return Title des Tabs
     */
    public int getTitleResId() {
        return titleResId;
    }

    public WebPageConfig getWebPageConfig() {
        return webPageConfig;
    }

}
