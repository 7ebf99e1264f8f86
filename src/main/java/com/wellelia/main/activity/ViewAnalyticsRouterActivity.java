/*
 * Shows details for one item named by the "externalId" extra, with a favourite toggle in the
 * toolbar. onCreate opens a SQLiteStorageManager, reads the id, sets up the toolbar and wires
 * AnalInfoPresenter with the view, interactor, id, storage and this activity as router; the
 * storage is closed in onDestroy. The favourite icon is drawn from storage whenever the menu is
 * prepared and later changed through the router callback. As router the activity also shows a
 * full-screen image that Back removes. Activity results for fragment request code 26 hand a picked
 * server name to the info fragment.
 */
package com.wellelia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.ImageViewFragment;
import com.wellelia.main.code.fragments.analInfoFragment.AnalInfoInteractor;
import com.wellelia.main.code.fragments.analInfoFragment.AnalInfoPresenter;
import com.wellelia.main.code.fragments.analInfoFragment.AnalInfoView;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoOutput;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoRouter;
import com.wellelia.main.code.fragments.analInfoFragment.interfaces.IAnalInfoView;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.SQLiteStorageManager;

public class ViewAnalyticsRouterActivity extends BaseActivity implements IAnalInfoRouter {
    /**
     * Kept so that favourite taps from the toolbar reach the presenter; null until
     * showAnalInfoFragment runs.
     */
    private AnalInfoPresenter presenter;
    /**
     * Owned by this activity: created in onCreate, shared with the presenter, and closed and
     * cleared in onDestroy.
     */
    private SQLiteStorageManager storageManager;
    private String externalId;

    private MenuItem favoriteMenuItem;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_analytics);

        storageManager = new SQLiteStorageManager(ViewAnalyticsRouterActivity.this);

        // The id and the storage must exist before showAnalInfoFragment, because the presenter
        // receives both.
        readExternalIdFromIntent();
        setupAnalyticsToolbar();
        showAnalInfoFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ( null != storageManager ) {
            storageManager.closeDb();
            storageManager = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate(R.menu.menu_view_analytics, menu);
        favoriteMenuItem = menu.findItem(R.id.toolbar_menu_favorite);
        return true;
    }
    @Override
    public boolean onPrepareOptionsMenu( Menu menu ) {
        MenuItem favorite = menu.findItem(R.id.toolbar_menu_favorite);
        try {
            // The icon is filled when storage already holds an entry for this id, empty otherwise;
            // any exception is printed and the icon is left unchanged.
            boolean isFavorite = storageManager.checkEntryAlreadyExist(this.externalId);
            if(isFavorite){
                favorite.setIcon( ContextCompat.getDrawable(this,  R.drawable.ic_toolbar_favorite) );
            }else{
                favorite.setIcon( ContextCompat.getDrawable(this,  R.drawable.ic_toolbar_favorite_empty) );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("ImageViewFragment");
        // With no image overlay, or one already being removed, Back closes the activity; otherwise
        // the default handling pops the image transaction that onOpenImage put on the back stack.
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
        if(item.getItemId() == R.id.toolbar_menu_favorite){
            // Taps before the presenter exists are ignored.
            if(this.presenter != null){
                this.presenter.onFavoriteClick();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    //=======================================
    //Router - start

    @Override
    public void onOpenImage( String imageUrl ) {
        ImageViewFragment fragment = new ImageViewFragment();
        fragment.setUrl(imageUrl);

        // Replaces the whole window content, toolbar included, and goes on the back stack so Back
        // returns to the details; the same fades are used for entering and popping.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack( null )
                .setCustomAnimations( R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out )
                .replace( android.R.id.content, fragment, "ImageViewFragment")
                .commit();
    }

    @Override
    public void onChangeFavoriteStatus( boolean isFavorite ) {
        // Ignored before the menu exists; onPrepareOptionsMenu sets the icon from storage once the
        // menu is shown.
        if(favoriteMenuItem == null){ return; }

        if(isFavorite){
            favoriteMenuItem.setIcon( ContextCompat.getDrawable(this,  R.drawable.ic_toolbar_favorite) );
        }else{
            favoriteMenuItem.setIcon( ContextCompat.getDrawable(this,  R.drawable.ic_toolbar_favorite_empty) );
        }
    }

    //Router - end
    //=======================================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Helper turns the raw request code into a receiver code, and only receiver 26 is handled
        // here.
        int requestReceiver = Helper.getFragmentRequestCode(requestCode);

        // 26: result of the MetaTrader server picker
        if ( requestReceiver == 26 ) {
            if (resultCode == Activity.RESULT_OK) {
                // The result must be OK and carry the "picked_server" extra; anything else is
                // dropped.
                if( data != null && data.getExtras() != null && data.getExtras().containsKey("picked_server") ){
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("AnalInfoFragment");
                    // The name is passed only to an attached, initialised fragment; otherwise it
                    // is lost.
                    if(fragment != null && fragment.isAdded()) {
                        AnalInfoView analInfoView = (AnalInfoView) fragment;
                        if( analInfoView.isInit() ) {
                            ((IAnalInfoView) analInfoView).setMetaTraderPicked(data.getExtras().getString("picked_server"));
                        }
                    }
                }
            }
        }

    }

    private void readExternalIdFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("externalId")) {
            externalId = bundle.getString("externalId");
        }else{
            finish();
        }
    }
    private void showAnalInfoFragment() {
        AnalInfoView analInfoFragment;
        // Reuses a fragment already registered under the tag, for example after recreation.
        analInfoFragment = (AnalInfoView) getSupportFragmentManager().findFragmentByTag("AnalInfoFragment");
        if ( analInfoFragment == null ) {
            analInfoFragment = new AnalInfoView();
        }
        // Every call builds a new presenter and interactor, so even a reused fragment gets the
        // current id and storage manager.
        presenter = new AnalInfoPresenter();
        AnalInfoInteractor interactor = new AnalInfoInteractor();

        presenter.setView(analInfoFragment);
        presenter.setInteractor(interactor);
        presenter.setId(externalId);
        presenter.setSQLiteManager(storageManager);
        presenter.setRouter(this);
        interactor.setOutput(presenter);
        analInfoFragment.setPresenter(presenter);

        // An attached fragment is only rewired, not added again.
        if(!analInfoFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, analInfoFragment, "AnalInfoFragment").commit();
        }
    }
    private void setupAnalyticsToolbar(){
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
