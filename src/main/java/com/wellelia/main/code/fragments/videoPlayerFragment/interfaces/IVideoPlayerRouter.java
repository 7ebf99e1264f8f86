/*
 * Declares two router calls for the video player: finishing and setting toolbar transparency.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment.interfaces;

public interface IVideoPlayerRouter {

    void onFinishEvent();

    void onSetToolbarTransparent(boolean state);
}
