/*
 * Fragment that plays a single video URL with ExoPlayer in a StyledPlayerView and turns the system
 * bars black while it exists. onCreateView inflates the layout and builds the player, then calls
 * the presenter, which calls back into preparePlayer with the stored URL; the player therefore has
 * to exist before that call. The player pauses in onPause, stops in onStop and is released in
 * onDestroyView, and onDestroy restores the saved bar colours.
 */
package com.wellelia.main.code.fragments.videoPlayer2Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Presenter;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2View;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.EventLogger;

public class VideoPlayer2View extends BaseViewFragment<IVideoPlayer2Presenter> implements IVideoPlayer2View,
        PlaybackPreparer, StyledPlayerControlView.VisibilityListener {

    public static final String MAIN_FRAGMENT_TAG = "VideoPlayer2Fragment";


    private View rootView;

    private StyledPlayerView playerView;

    protected SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;


    /**
     * Needs rootView to be inflated first; initPlayer runs last because it attaches the player to
     * the playerView looked up here.
     */
    private void initViews() {
        playerView = rootView.findViewById(R.id.playerView);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();
        initPlayer();
    }

    private void initPlayer() {
        // This guard stops a repeat call from building a second player; once releasePlayer has set
        // player to null, the next view creation builds a new one.
        if (player == null) {
            DefaultTrackSelector.ParametersBuilder trackSelectionParametersBuilder = new DefaultTrackSelector.ParametersBuilder(getContext());
            trackSelector = new DefaultTrackSelector(getContext());
            trackSelector.setParameters(trackSelectionParametersBuilder.build());
            // The player is built around the track selector made just above, so the EventLogger
            // can log what that selector picks.
            SimpleExoPlayer.Builder exoPlayerBuilder = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector);
            player = exoPlayerBuilder.build();
            player.addAnalyticsListener(new EventLogger(trackSelector));
            // The true flag lets the player handle audio focus on its own.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);
            // With this set, the player view calls preparePlayback when playback has to be
            // prepared again from its controls.
            playerView.setPlaybackPreparer(this);
        }
    }


    // BaseViewFragment lifecycle methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current bar colours are saved before they are overwritten, so onDestroy can restore
        // them.
        saveStatusBarColor();
        saveNavigationBarColor();
        setStatusBarColor(android.R.color.black);
        setNavigationBarColor(android.R.color.black);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_player_two, container, false);
        setHasOptionsMenu(true);

        initViews();

        // Must come after initViews, because the presenter responds by calling preparePlayer,
        // which uses player.
        getPresenter().onViewCreated();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        restoreStatusBarColor();
        restoreNavigationBarColor();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Release is tied to the view, and releasePlayer sets player to null, so initPlayer builds
        // a new player for the next view.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            // With false, the media items are kept, so preparePlayback can prepare the same item
            // again.
            player.stop(false);
        }

    }

    @Override
    public void onVisibilityChange(int visibility) {
        getPresenter().onPlayerControlVisibilityChange(visibility);
    }

    @Override
    public void preparePlayback() {
        player.prepare();
    }


    // IVideoPlayer2View
    @Override
    public void preparePlayer(String videoUrl) {
        // Clearing earlier items first leaves the new URL as the only item in the playlist.
        if (player.getMediaItemCount() > 0) {
            player.clearMediaItems();
        }
        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }


    protected void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

}
