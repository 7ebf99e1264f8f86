/*
 * Integer codes for three view types, numbered 0 to 2.
 */
package com.wellelia.main.code.utils;

public class AboutViewUtils {
	public static final int VIEW_TYPE_CLASSIC = 0;
	public static final int VIEW_TYPE_ALT1 = 1;
	public static final int VIEW_TYPE_ALT2 = 2;
}
