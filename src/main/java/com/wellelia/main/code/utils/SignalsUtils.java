/*
 * Three int mode codes, 0 to 2: manual, list and info.
 */
package com.wellelia.main.code.utils;

public class SignalsUtils {
    public static final int MODE_MANUAL = 0;
    public static final int MODE_LIST = 1;
    public static final int MODE_INFO = 2;
}
