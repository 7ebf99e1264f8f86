/*
 * Opens one trading strategy. It reads the strategy's external id, sets up a toolbar with no
 * title, and wires a StrategiesInfoView to a new presenter and interactor, with this activity as
 * the presenter's router. When the presenter asks for an image, onOpenImage lays an
 * ImageViewFragment over the whole window content on the back stack, and Back removes it before
 * closing the screen. The tag "ImageViewFragment" links onOpenImage to onBackPressed, so both must
 * use the same string.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.main.R;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.ImageViewFragment;
import com.wellelia.main.code.fragments.strategiesInfoFragment.StrategiesInfoInteractor;
import com.wellelia.main.code.fragments.strategiesInfoFragment.StrategiesInfoPresenter;
import com.wellelia.main.code.fragments.strategiesInfoFragment.StrategiesInfoView;
import com.wellelia.main.code.fragments.strategiesInfoFragment.interfaces.IStrategiesInfoRouter;

/**
 * Shows one trading strategy chosen by "externalId" and opens its images over the content.
 */
public class ViewStrategiesRouterActivity extends BaseActivity implements IStrategiesInfoRouter {
    private String externalId;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        // Reuses the calendar layout, which provides the toolbar and contentWrapperView.
        setContentView(R.layout.activity_view_calendar);

        readExternalIdFromIntent();
        setupStrategiesToolbar();
        showStrategiesInfoFragment();
    }

    @Override
    public void onBackPressed() {
        // An open image is popped off the back stack first; otherwise Back closes the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ImageViewFragment");
        // isRemoving covers a second Back press while the pop is still running, so that press
        // closes the activity.
        if(fragment == null || fragment.isRemoving()) {
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //=======================================
    //Router - start

    @Override
    public void onOpenImage( String imageUrl ) {
        ImageViewFragment fragment = new ImageViewFragment();
        fragment.setUrl(imageUrl);

        // Replacing android.R.id.content puts the image above the toolbar as well as the content.
        // addToBackStack lets Back pop it, and the four fades are the enter, exit, pop-enter and
        // pop-exit animations.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack( null )
                .setCustomAnimations( R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out )
                .replace( android.R.id.content, fragment, "ImageViewFragment")
                .commit();
    }

    //Router - end
    //=======================================

    private void readExternalIdFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("externalId")) {
            externalId = bundle.getString("externalId");
        }else{
            // finish() does not stop onCreate, so the presenter still receives a null id.
            finish();
        }
    }
    private void showStrategiesInfoFragment(){
        StrategiesInfoView strategiesInfoView = (StrategiesInfoView) getSupportFragmentManager().findFragmentByTag(StrategiesInfoView.MAIN_FRAGMENT_TAG);
        if(strategiesInfoView == null){
            strategiesInfoView = new StrategiesInfoView();
        }
        // The presenter is rebuilt on every create, including for a restored fragment.
        StrategiesInfoPresenter presenter = new StrategiesInfoPresenter();
        StrategiesInfoInteractor interactor = new StrategiesInfoInteractor();

        presenter.setView( strategiesInfoView );
        presenter.setInteractor( interactor );
        presenter.setId( externalId );
        // The router is set here so the presenter's image requests reach onOpenImage.
        presenter.setRouter( this );
        interactor.setOutput(presenter);
        strategiesInfoView.setPresenter(presenter);

        // Only a newly built fragment is committed, because a restored one is already attached.
        if(!strategiesInfoView.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, strategiesInfoView, StrategiesInfoView.MAIN_FRAGMENT_TAG).commit();
        }
    }
    private void setupStrategiesToolbar(){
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
