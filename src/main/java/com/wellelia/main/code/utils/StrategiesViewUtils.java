/*
 * Three int view-type codes, 0 to 2: classic and two alternatives.
 */
package com.wellelia.main.code.utils;

public class StrategiesViewUtils {
    public static final int VIEW_TYPE_CLASSIC = 0;
    public static final int VIEW_TYPE_ALT1 = 1;
    public static final int VIEW_TYPE_ALT2 = 2;

}
