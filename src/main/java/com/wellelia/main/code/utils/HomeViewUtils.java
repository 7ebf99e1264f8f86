/*
 * Declares three int menu-placement codes, 0 to 2.
 */
package com.wellelia.main.code.utils;

public class HomeViewUtils {

    public static final int MENU_LEFT_DRAWER = 0;
    public static final int MENU_BOTTOM = 1;
    public static final int MENU_TOP = 2;

}
