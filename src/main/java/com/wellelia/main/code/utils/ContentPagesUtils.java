/*
 * Supplies the default navigation page lists as new ContentPageItem arrays, each entry holding an
 * id, an icon, a title string and a final value of 0. The two lists differ only in the video
 * courses page, id 12.
 */
package com.wellelia.main.code.utils;

import com.wellelia.main.R;
import com.wellelia.main.code.objects.ContentPageItem;

public class ContentPagesUtils {
    /**
     * Fourteen pages with ids 0 to 13 in order, so each id equals its array index; a new array is
     * built on every call, so callers may reorder it without affecting later calls.
     */
    public static ContentPageItem[] getDefault() {
        return new ContentPageItem[] {
            new ContentPageItem(0, R.drawable.ic_nav_analytics, R.string.all_analytics, 0),
            new ContentPageItem(1, R.drawable.ic_nav_tech, R.string.tech_analysis, 0),
            new ContentPageItem(2, R.drawable.ic_nav_fund, R.string.fund_analysis, 0),
            new ContentPageItem(3, R.drawable.ic_nav_video, R.string.video_analytics, 0),
            new ContentPageItem(4, R.drawable.ic_nav_signals, R.string.signals, 0),
            new ContentPageItem(5, R.drawable.ic_nav_market, R.string.market, 0),
            new ContentPageItem(6, R.drawable.ic_nav_calendar, R.string.calendar, 0),
            new ContentPageItem(7, R.drawable.ic_nav_interest, R.string.interest_rates, 0),
            new ContentPageItem(8, R.drawable.ic_nav_holidays, R.string.holidays, 0),
            new ContentPageItem(9, R.drawable.ic_nav_exchange, R.string.currency_converter, 0),
            new ContentPageItem(10, R.drawable.ic_nav_dividend, R.string.dividend, 0),
            new ContentPageItem(11, R.drawable.ic_nav_strategy, R.string.trading_strategies, 0),
            new ContentPageItem(12, R.drawable.ic_nav_video_courses, R.string.videocourses_title, 0),
            new ContentPageItem(13, R.drawable.ic_nav_favorites, R.string.favourite, 0)
        };
    }

    /**
     * Thirteen pages, leaving out id 12; favorites keeps id 13 but sits at index 12, so here index
     * and id differ for that last entry, and reading index 12 gives favorites rather than video
     * courses.
     */
    public static ContentPageItem[] getDefaultWithoutVideoCourses() {
        return new ContentPageItem[]{
            new ContentPageItem(0, R.drawable.ic_nav_analytics, R.string.all_analytics, 0),
            new ContentPageItem(1, R.drawable.ic_nav_tech, R.string.tech_analysis, 0),
            new ContentPageItem(2, R.drawable.ic_nav_fund, R.string.fund_analysis, 0),
            new ContentPageItem(3, R.drawable.ic_nav_video, R.string.video_analytics, 0),
            new ContentPageItem(4, R.drawable.ic_nav_signals, R.string.signals, 0),
            new ContentPageItem(5, R.drawable.ic_nav_market, R.string.market, 0),
            new ContentPageItem(6, R.drawable.ic_nav_calendar, R.string.calendar, 0),
            new ContentPageItem(7, R.drawable.ic_nav_interest, R.string.interest_rates, 0),
            new ContentPageItem(8, R.drawable.ic_nav_holidays, R.string.holidays, 0),
            new ContentPageItem(9, R.drawable.ic_nav_exchange, R.string.currency_converter, 0),
            new ContentPageItem(10, R.drawable.ic_nav_dividend, R.string.dividend, 0),
            new ContentPageItem(11, R.drawable.ic_nav_strategy, R.string.trading_strategies, 0),
            new ContentPageItem(13, R.drawable.ic_nav_favorites, R.string.favourite, 0)
        };
    }
}
