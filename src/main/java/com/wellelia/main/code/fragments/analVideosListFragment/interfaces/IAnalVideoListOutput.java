/*
 * Receives list-loading results: a page of elements with first-page and last-page flags, an error
 * given as an int, or an empty result.
 */
package com.wellelia.main.code.fragments.analVideosListFragment.interfaces;

import com.wellelia.main.code.objects.VideoAnalyticsListElement;

import java.util.ArrayList;

public interface IAnalVideoListOutput {
    void onItemsReceived(ArrayList<VideoAnalyticsListElement> videoAnalyticsListElements, boolean isLastPage, boolean firstPage);
    void onItemsFail(int error);
    void onItemsEmpty();
}
