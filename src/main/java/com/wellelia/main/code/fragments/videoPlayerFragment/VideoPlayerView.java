/*
 * Fragment that plays a video URL in an Android VideoView with a custom VideoPlayerController, and
 * shows a loading bar until the media is prepared. onCreateView asks the presenter for data, and
 * the presenter answers straight away with showPlayer. onPrepared styles the controller, starts
 * playback and shows key 0 of the visibility manager. onError shows a toast and asks the presenter
 * to finish. The controller's show and hide callbacks toggle toolbar transparency.
 */
package com.wellelia.main.code.fragments.videoPlayerFragment;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerPresenter;
import com.wellelia.main.code.fragments.videoPlayerFragment.interfaces.IVideoPlayerView;
import com.wellelia.main.code.interfaces.IVideoPlayer;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.ViewVisibilityManager;
import com.wellelia.main.code.views.VideoPlayerController;

public class VideoPlayerView extends BaseViewFragment<IVideoPlayerPresenter> implements IVideoPlayerView,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, IVideoPlayer {

    public static final String MAIN_FRAGMENT_TAG = "VideoPlayerFragment";


    private View rootView;

    private VideoView videoView;
    private VideoPlayerController videoController;
    private ViewVisibilityManager visibilityManager;

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        FrameLayout videoPlayerWrapperView = rootView.findViewById(R.id.videoPlayerWrapperView);
        videoPlayerWrapperView.setOnClickListener(this::onPlayerWrapperClick);
        videoView = rootView.findViewById(R.id.videoPlayerView);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnTouchListener(this::onVideoTouch);
        // The controller receives this fragment as its IVideoPlayer; onShowControls,
        // onHideControls and onFinishEvent below implement that interface.
        videoController = new VideoPlayerController(getActivity(), this);
        videoController.setAnchorView(videoView);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        loadingBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorVideoPlayerBg));

        // key 0: the player wrapper, key 1: the loading bar
        visibilityManager = new ViewVisibilityManager();
        visibilityManager.putView(0, videoPlayerWrapperView, true);
        visibilityManager.putView(1, loadingBar);
    }

    private void onPlayerWrapperClick(View v) {
        showControls();
    }

    /**
     * Returning true consumes every touch; only ACTION_DOWN opens the controls, so one gesture
     * shows them once.
     */
    private boolean onVideoTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            showControls();
        }
        return true;
    }

    /**
     * Does nothing while the controller is already showing, so repeated taps do not restart its
     * 3000 timeout or send the toolbar change again.
     */
    private void showControls() {
        if(videoController != null  && !videoController.isShowing()) {
            getPresenter().onSetToolbarTransparent(false);
            videoController.show(3000);
        }
    }


    // BaseViewFragment lifecycle methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar colours are saved before they are set to black, so onDestroy can restore them.
        saveStatusBarColor();
        saveNavigationBarColor();
        setStatusBarColor(android.R.color.black);
        setNavigationBarColor(android.R.color.black);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
        setHasOptionsMenu(true);

        initViews();
        // The loading bar (key 1) stays up until onPrepared shows key 0.
        visibilityManager.show(1);

        // Must follow initViews, because the presenter calls showPlayer synchronously and
        // showPlayer uses videoView.
        getPresenter().onViewCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        visibilityManager = null;
        restoreStatusBarColor();
        restoreNavigationBarColor();
    }


    // IVideoPlayerView
    @Override
    public void showPlayer(String videoUrl) {
        // Preparation runs asynchronously; the result arrives in the onPrepared or onError
        // listeners set in initViews.
        Uri uri = Uri.parse(videoUrl);
        videoView.setVideoURI(uri);
        videoView.setMediaController(videoController);
    }



    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The cast assumes the controller's first child is a LinearLayout; if there is no child,
        // the styling is skipped but playback still starts.
        LinearLayout mediaControllerLayout = (LinearLayout)videoController.getChildAt(0);
        if(mediaControllerLayout != null) {
            mediaControllerLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorVideoControlsBg));
            mediaControllerLayout.setPadding(Helper.getDp(16), Helper.getDp(16), Helper.getDp(16), Helper.getDp(24));
        }
        videoView.start();
        visibilityManager.show(0);
    }



    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Skips the toast and the finish when activityStillExist returns false, because
        // getResources needs the fragment to be attached.
        if(activityStillExist()) {
            Toast.makeText(getActivity(), getResources().getString(R.string.vote_condition_unknown), Toast.LENGTH_SHORT).show();
            getPresenter().onFinishEvent();
        }
        // Returning true marks the error as handled, so VideoView does not show its default error
        // dialog.
        return true;
    }



    /**
     * Controller callbacks: hiding turns toolbar transparency on and showing turns it off, in both
     * cases only while the activity exists.
     */
    @Override
    public void onHideControls() {
        if(activityStillExist()) {
            getPresenter().onSetToolbarTransparent(true);
        }
    }

    @Override
    public void onShowControls() {
        if(activityStillExist()) {
            getPresenter().onSetToolbarTransparent(false);
        }
    }



    /**
     * Lets the controller close the screen through the presenter and its router.
     */
    @Override
    public void onFinishEvent() {
        if(activityStillExist()) {
            getPresenter().onFinishEvent();
        }
    }

}
