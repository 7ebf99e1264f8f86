/*
 * Display operations for the video analytics list: replace the items, append a next page, show an
 * int error, mark whether the last page is reached, and show an empty state.
 */
package com.wellelia.main.code.fragments.analVideosListFragment.interfaces;

import com.wellelia.main.code.objects.VideoAnalyticsListElement;

import java.util.ArrayList;

public interface IAnalVideoListView {
    void setItems(ArrayList<VideoAnalyticsListElement> videoAnalyticsListElements);
    void setNextPageItems(ArrayList<VideoAnalyticsListElement> videoAnalyticsListElements);
    void showError(int error);
    void isLastPage(boolean isLastPage);
    void setEmpty();
}
