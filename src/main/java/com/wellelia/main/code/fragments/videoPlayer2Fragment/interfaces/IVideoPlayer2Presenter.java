/*
 * Presenter calls: store the URL, start when the view is created, and receive control visibility
 * changes.
 */
package com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces;

public interface IVideoPlayer2Presenter {

    void onViewCreated();
    void setVideoUrl(String videoUrl);
    void onPlayerControlVisibilityChange(int visibility);
}
