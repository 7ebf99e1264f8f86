/*
 * View contract with one call that receives the video URL to play.
 */
package com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces;

public interface IVideoPlayer2View {
    void preparePlayer(String videoUrl);
}
