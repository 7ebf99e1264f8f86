/*
 * Describes one row in a selectable, grouped list through public mutable fields: a selected flag,
 * a title, a subtitle, two int group markers and an optional list of nested rows. The constructors
 * differ only in which of these fields they take, and every one of them starts selected as false
 * unless told otherwise.
 */
package com.wellelia.main.code.objects;

import java.util.ArrayList;

public class SettingsCountriesFilterElement {

    public boolean selected;
    public int groupHead;
    public int groupChild;
    public String title;
    public String subTitle;
    /**
     * No constructor creates this list, so it is null until a caller assigns it.
     */
    public ArrayList<SettingsCountriesFilterElement> subItems;

    public SettingsCountriesFilterElement() {
        this.selected = false;
        this.groupHead = 0;
        this.groupChild = 0;
    }

    /**
     * Leaves title and subTitle null, with only groupChild set.
     */
    public SettingsCountriesFilterElement(int groupChild) {
        this.selected = false;
        this.groupHead = 0;
        this.groupChild = groupChild;
    }

    public SettingsCountriesFilterElement(String title) {
        this.selected = false;
        this.groupHead = 0;
        this.groupChild = 0;
        this.title = title;
    }

    public SettingsCountriesFilterElement(String title, String subTitle, int groupHead) {
        this.selected = false;
        this.title = title;
        this.subTitle = subTitle;
        this.groupHead = groupHead;
        this.groupChild = 0;
    }

    /**
     * The only constructor that takes title, subTitle, groupHead and groupChild together.
     */
    public SettingsCountriesFilterElement(String title, String subTitle, int groupHead, int groupChild) {
        this.selected = false;
        this.title = title;
        this.subTitle = subTitle;
        this.groupHead = groupHead;
        this.groupChild = groupChild;
    }

    /**
     * Does not assign groupChild or subTitle, so they keep the Java defaults of 0 and null.
     */
    public SettingsCountriesFilterElement(String title, int groupHead) {
        this.selected = false;
        this.title = title;
        this.groupHead = groupHead;
    }

    public SettingsCountriesFilterElement(String title, String subTitle) {
        this.selected = false;
        this.title = title;
        this.subTitle = subTitle;
        this.groupHead = 0;
        this.groupChild = 0;
    }

    /**
     * This is the only constructor that lets a row start out selected.
     */
    public SettingsCountriesFilterElement(String title, boolean selected) {
        this.selected = selected;
        this.groupHead = 0;
        this.groupChild = 0;
        this.title = title;
    }

}
