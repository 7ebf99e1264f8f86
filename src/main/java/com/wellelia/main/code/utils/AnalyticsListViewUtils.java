/*
 * Integer codes for four list view types, numbered 0 to 3.
 */
package com.wellelia.main.code.utils;

public class AnalyticsListViewUtils {
	public static final int VIEW_TYPE_CLASSIC = 0;
	public static final int VIEW_TYPE_DETAILS = 1;
	public static final int VIEW_TYPE_ALT1 = 2;
	public static final int VIEW_TYPE_ALT2 = 3;
}
