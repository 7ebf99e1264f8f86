/*
 * Holds a full-screen video player for the URL passed in the intent's "url" extra. onCreate reads
 * the URL, sets up a toolbar with an empty title and a close button, then builds a presenter and
 * an interactor around VideoPlayer2View and places it under the tag "VideoPlayerFragment". The
 * activity acts as the presenter's router, so the player can make the toolbar transparent or
 * opaque; onDestroy removes the tagged fragment.
 */
package com.wellelia.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.VideoPlayer2Interactor;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.VideoPlayer2Presenter;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.VideoPlayer2View;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Output;
import com.wellelia.main.code.fragments.videoPlayer2Fragment.interfaces.IVideoPlayer2Router;

public class VideoPlayerActivity extends BaseActivity implements IVideoPlayer2Router {


    private String videoUrl;
    private Toolbar toolbar;
    /**
     * Zero means the toolbar colour has not been looked up yet; it is resolved on the first
     * transparency call and reused afterwards.
     */
    private int toolbarColor = 0;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        readUrlFromIntent();
        setupVideoToolbar();
        showVideoPlayerFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
        if(fragment != null){
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    private void onCloseClicked( View v ) {
        finish();
    }

    private void readUrlFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("url")) {
            videoUrl = bundle.getString("url");
        }else{
            finish();
        }
    }
    private void showVideoPlayerFragment(){
        VideoPlayer2Presenter presenter;
        // Reuses a player already registered under the tag, so a recreated activity does not
        // create a second one.
        VideoPlayer2View videoPlayerFragment = (VideoPlayer2View) getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
        if(videoPlayerFragment == null){
            videoPlayerFragment = new VideoPlayer2View();
        }
        presenter = new VideoPlayer2Presenter();
        VideoPlayer2Interactor interactor = new VideoPlayer2Interactor();
        // Wiring happens only while the fragment reports it is not initialised, so a fragment that
        // is already initialised keeps the presenter it has.
        if(!videoPlayerFragment.isInit()){
            presenter.setView( videoPlayerFragment );
            presenter.setInteractor( interactor );
            presenter.setVideoUrl( videoUrl );
            presenter.setRouter( this );
            // The interactor reports back to the presenter, which drives the view, closing the
            // loop between the three.
            interactor.setOutput(presenter);
            videoPlayerFragment.setPresenter(presenter);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, videoPlayerFragment, "VideoPlayerFragment").commit();
    }
    private void setupVideoToolbar(){
        toolbar = findViewById(R.id.viewImageToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("");
        }
        ImageButton buttonClose = (ImageButton) findViewById(R.id.viewImageButton);
        // The close button finishes the activity, the same as the up arrow in
        // onOptionsItemSelected.
        buttonClose.setOnClickListener( (v) -> onCloseClicked(v));
    }


    @Override
    public void onSetToolbarTransparent( boolean transparent ) {
        // Does nothing if called before setupVideoToolbar has found the toolbar.
        if(toolbar == null){return;}
        if(toolbarColor == 0){
            toolbarColor = ContextCompat.getColor(this, R.color.colorVideoControlsBg);
        }
        // Transparent hides the bar background; otherwise the cached video-controls colour is
        // restored.
        toolbar.setBackgroundColor( transparent? Color.TRANSPARENT : toolbarColor);
    }
}
