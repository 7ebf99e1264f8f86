/*
 * Display contract for the details screen: render one analytics list element, or show an error by
 * string resource id.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces;

import com.wellelia.main.code.objects.VideoAnalyticsListElement;

public interface IAnalVideosInfoView {
    void showData(VideoAnalyticsListElement analyticsListElement);

    void showError(int messageRes);
}
