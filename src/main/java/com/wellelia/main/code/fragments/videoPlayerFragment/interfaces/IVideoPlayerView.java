/*
 * Declares one view call that is handed the URL string to play.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment.interfaces;

public interface IVideoPlayerView {

    void showPlayer(String url);
}
