/*
 * Holds the video URL for the ExoPlayer screen and passes it to the view when the view reports
 * that it has been created. setVideoUrl must therefore run before onViewCreated, or preparePlayer
 * receives null.
 */
package com.wellelia.main.code.fragments.videoPlayer2Fragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Interactor;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Output;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Presenter;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Router;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2View;

public class VideoPlayer2Presenter extends BasePresenter<IVideoPlayer2View, IVideoPlayer2Router, IVideoPlayer2Interactor>
        implements IVideoPlayer2Presenter, IVideoPlayer2Output {

    /**
     * Set from outside before the view exists; only onViewCreated reads it.
     */
    private String videoUrl;

    @Override
    public void onViewCreated() {
        getView().preparePlayer(videoUrl);
    }

    @Override
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }


    @Override
    public void onPlayerControlVisibilityChange(int visibility) {

    }
}
