/*
 * Callbacks from interactor to presenter: a details response, or a failure as a string resource
 * id.
 */
package com.wellelia.main.code.fragments.analVideosInfoFragment.interfaces;

import com.wellelia.main.code.objects.VideoAnalyticsDetailsResponse;

public interface IAnalVideosInfoOutput {
    void onDataReceived(VideoAnalyticsDetailsResponse response);
    void onDataFail(int message_res);
}
