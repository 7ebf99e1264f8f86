/*
 * Describes one row in a selectable, grouped date list through public mutable fields. Besides the
 * flags and titles it carries an int index, and each constructor sets its own subset of fields
 * while leaving the rest at Java defaults.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

public class SettingsDateFilterElement {

    public boolean selected;
    public int groupHead;
    public int groupChild;
    public String title;
    public String subTitle;
    /**
     * Left at 0 by the title-only constructor, so rows built that way all share index 0.
     */
    public int index;
    /**
     * Never set by any constructor, so it stays null until assigned.
     */
    public ArrayList<SettingsDateFilterElement> subItems;

    public SettingsDateFilterElement(String title) {
        this.selected = false;
        this.groupHead = 0;
        this.groupChild = 0;
        this.title = title;
    }

    public SettingsDateFilterElement(int index, String title) {
        this.selected = false;
        this.index = index;
        this.groupHead = 0;
        this.groupChild = 0;
        this.title = title;
    }

    public SettingsDateFilterElement(int index, String title, int groupHead) {
        this.index = index;
        this.selected = false;
        this.title = title;
        this.groupHead = groupHead;
        this.groupChild = 0;
    }

    /**
     * This is the only constructor that sets subTitle; the others leave it null.
     */
    public SettingsDateFilterElement(int index, String title, String subTitle, int groupHead, int groupChild) {
        this.index = index;
        this.selected = false;
        this.title = title;
        this.subTitle = subTitle;
        this.groupHead = groupHead;
        this.groupChild = groupChild;
    }

    /**
     * This is the only constructor that can set selected to true at creation.
     */
    public SettingsDateFilterElement(int index, String title, boolean selected) {
        this.index = index;
        this.selected = selected;
        this.groupHead = 0;
        this.groupChild = 0;
        this.title = title;
    }

}
