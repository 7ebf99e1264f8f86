/*
 * Callbacks for the video analytics list: a click on one element, and a notice that items were
 * added.
 */
package com.wellelia.main.code.fragments.analVideosListFragment.interfaces;

import com.wellelia.main.code.objects.VideoAnalyticsListElement;

public interface IAnalVideoListAdapter {
    void onClickAnalyticsListElement(VideoAnalyticsListElement element);
    void onItemsAdded();
}
