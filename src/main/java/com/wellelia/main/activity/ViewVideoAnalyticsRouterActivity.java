/*
 * Opens one video analytics item. It builds a VideoAnalyticsListElement from the intent extras,
 * sets up a toolbar with no title, and wires an AnalVideosInfoView to a new presenter and
 * interactor with that item. The extras are read before the fragment is wired because the
 * presenter takes the item during setup. The fragment is committed to contentWrapperView only when
 * the fragment manager does not already hold it.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.wellelia.main.R;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.analVideosInfoFragment.AnalVideosInfoInteractor;
import com.wellelia.main.code.fragments.analVideosInfoFragment.AnalVideosInfoPresenter;
import com.wellelia.main.code.fragments.analVideosInfoFragment.AnalVideosInfoView;
import com.wellelia.main.code.objects.VideoAnalyticsListElement;

import java.util.HashMap;

/**
 * Shows one video analytics item built from intent extras. A notification passes only "id" and
 * "videoId"; the missing fields stay null and the presenter then fetches the item by its id.
 */
public class ViewVideoAnalyticsRouterActivity extends BaseActivity {
    private VideoAnalyticsListElement element;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Reuses the calendar layout, which provides the toolbar and contentWrapperView.
        setContentView(R.layout.activity_view_calendar);

        readElementFromIntent();
        setupVideoToolbar();
        showVideoInfoFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cast is unchecked because getSerializable returns a plain Serializable. Only "id" has to
     * be present, and every other absent extra becomes null.
     */
    @SuppressWarnings("unchecked")
    private void readElementFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("id")) {
            // The arguments follow the constructor's order, with dateTo before dateFrom, so
            // swapping two extras here swaps the fields.
            element = new VideoAnalyticsListElement(
                    bundle.getString("id"),
                    bundle.getString("title"),
                    bundle.getString("videoId"),
                    bundle.getString("dateTo"),
                    bundle.getString("dateFrom"),
                    bundle.getString("pairs"),
                    bundle.getString("thumbUrl"),
                    bundle.getString("imgUrl"),
                    bundle.getString("lang"),
                    bundle.getString("createdAt"),
                    (HashMap<String, String>) bundle.getSerializable("timeFrames"));
        }else{
            // finish() does not stop onCreate; the presenter then gets a null item and shows an error.
            finish();
        }
    }
    private void showVideoInfoFragment(){
        // A fragment restored under this tag after a configuration change is reused instead of
        // duplicated.
        AnalVideosInfoView videoInfoView = (AnalVideosInfoView) getSupportFragmentManager().findFragmentByTag(AnalVideosInfoView.MAIN_FRAGMENT_TAG);
        if(videoInfoView == null){
            videoInfoView = new AnalVideosInfoView();
        }
        // The presenter is rebuilt on every create, including for a restored fragment.
        AnalVideosInfoPresenter presenter = new AnalVideosInfoPresenter();
        AnalVideosInfoInteractor interactor = new AnalVideosInfoInteractor();

        presenter.setView( videoInfoView );
        presenter.setInteractor( interactor );
        // This is the item read above, or null when "id" was absent.
        presenter.setItem( element );
        interactor.setOutput(presenter);
        videoInfoView.setPresenter(presenter);

        if(!videoInfoView.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, videoInfoView, AnalVideosInfoView.MAIN_FRAGMENT_TAG).commit();
        }
    }
    private void setupVideoToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");
            initSingleActivityBackIcon(R.id.toolbar);
        }
    }
}
