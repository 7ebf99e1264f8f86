/*
 * Video player built on a WebView that loads the embed page for the stored video id, with a start
 * second and an optional autoplay flag. The id may arrive before or after the view exists, and
 * whichever comes second triggers the first load. webView is null outside the view's lifetime, so
 * setVideoId and playToTime check it before loading.
 */
package com.wellelia.main.code.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelia.main.code.base.BaseFragment;

/**
 * Plays a video by its id in the video host's embed page inside a WebView. Seeking reloads the page
 * at the given second.
 */
public class YouTubeVideoPlayerFragment extends BaseFragment {

    private WebView webView;
    private String videoId;

    public YouTubeVideoPlayerFragment() {
    }

    /**
     * Loads at once when the view already exists, as for a fragment restored before its data.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
        if (webView != null) {
            load(0, false);
        }
    }

    /**
     * Seeking reloads the whole page rather than sending a seek to the player. It does nothing
     * while there is no view.
     */
    public void playToTime(int seconds) {
        if (webView != null) {
            load(seconds, true);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext()) {
            // 16:9 of its width like the embed player, filling the space the info screen keeps for it.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Uses integer arithmetic: a width of 1080 px gives 1080 * 9 / 16 = 607 px of
                // height.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY));
            }
        };
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The embed player needs JavaScript; a seek starts playing without another tap.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.setWebChromeClient(new WebChromeClient());
        if (videoId != null) {
            load(0, false);
        }
        return webView;
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed and the field cleared, so later setVideoId or playToTime calls
        // skip loading.
        webView.destroy();
        webView = null;
    }

    private void load(int seconds, boolean autoplay) {
        // With seconds 90 and autoplay, the query becomes "?start=90&autoplay=1". The first load
        // uses "?start=0" without autoplay.
        webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?start=" + seconds + (autoplay ? "&autoplay=1" : ""));
    }
}
