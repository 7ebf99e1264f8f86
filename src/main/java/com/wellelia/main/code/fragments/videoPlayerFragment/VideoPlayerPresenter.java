/*
 * Hands the stored video URL to the VideoView-based screen and forwards finish and
 * toolbar-transparency requests from the view to the router. onViewCreated goes through
 * onRequireData, so setVideoUrl has to be called before the view is created.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment;

import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerInteractor;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerOutput;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerPresenter;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerRouter;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerView;

public class VideoPlayerPresenter extends BasePresenter<IVideoPlayerView, IVideoPlayerRouter, IVideoPlayerInteractor>
        implements IVideoPlayerPresenter, IVideoPlayerOutput {

    private String videoUrl;



    // IVideoPlayerPresenter
    @Override
    public void onViewCreated() {
        onRequireData();
    }

    @Override
    public void onFinishEvent() {
        getRouter().onFinishEvent();
    }

    @Override
    public void onRequireData() {
        // A null URL reaches Uri.parse in the view, and Uri.parse throws on null.
        getView().showPlayer(videoUrl);
    }

    @Override
    public void onSetToolbarTransparent(boolean transparent) {
        // The view calls this when its controls show or hide; the router decides what happens to
        // the toolbar.
        getRouter().onSetToolbarTransparent(transparent);
    }


    // public methods
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
