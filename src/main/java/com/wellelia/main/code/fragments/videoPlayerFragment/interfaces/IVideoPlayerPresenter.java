/*
 * Declares four presenter calls for the video player: finishing, requesting data, toolbar
 * transparency and view creation.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment.interfaces;

public interface IVideoPlayerPresenter {

    void onFinishEvent();

    void onRequireData();

    void onSetToolbarTransparent(boolean state);

    void onViewCreated();
}
