/*
 * Declares four int view-type codes, 0 to 3, one classic and three alternatives.
 */
package com.wellelia.main.code.utils;

public class InterestViewUtils {

    public static final int VIEW_TYPE_CLASSIC = 0;
    public static final int VIEW_TYPE_ALT1 = 1;
    public static final int VIEW_TYPE_ALT2 = 2;
    public static final int VIEW_TYPE_ALT3 = 3;
}
