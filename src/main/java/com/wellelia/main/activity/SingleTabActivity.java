/*
 * Hosts one content screen picked by the integer "tabIndex" extra, with a toolbar whose up arrow
 * closes the activity. onCreate reads the index first, titles the toolbar from the content page in
 * AppConfig with that index (or the app title), then asks HomeRouterActivity for the matching
 * fragment and adds it under a tag built from the index. The options menu shows the settings,
 * update and change-view items by index; their handlers find the fragment again through the same
 * tag. The classic-view choice lives in preferences under SIGNALS_CLASSIC_VIEW and keeps the menu
 * icon and the signals list in step.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.signalsListFragment.SignalsListView;
import com.wellelia.main.code.fragments.webPageFragment.WebPageView;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.utils.AppConfig;

public class SingleTabActivity extends BaseActivity{

    /**
     * Stays 0 when the intent lacks the extra; it chooses the page, the title, the fragment tag,
     * the settings page and which menu items are visible.
     */
    private int tabIndex;
    /**
     * Null until onCreateOptionsMenu runs, which is why every use of these items checks for null
     * first.
     */
    private MenuItem settingsMenuItem;
    private MenuItem updateMenuItem, changeViewMenuItem;

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_single_tab);
        // Must come before setupToolbar and showTabFragment, because both read tabIndex.
        readTabIndexFromIntent();
        setupToolbar();
        showTabFragment();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate(R.menu.menu_home_view, menu);
        settingsMenuItem = menu.findItem(R.id.menu_settings);
        updateMenuItem = menu.findItem(R.id.menu_update);
        changeViewMenuItem = menu.findItem(R.id.menu_change_view);
        if(changeViewMenuItem != null){
            // The icon shows the layout the list is switched to next: a stored true gives
            // ic_toolbar_change_view, false gives the list icon.
            boolean isClassicView = BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false);
            changeViewMenuItem.setIcon( isClassicView? R.drawable.ic_toolbar_change_view: R.drawable.ic_toolbar_change_view_list );
        }
        // Visibility is applied here because the items only exist once the menu has been inflated.
        updateMenuVisibility(tabIndex);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_settings) {
            // maps the tab index to the settings page to open
            switch (tabIndex){
                case 0:
                    openSettings( 1 );
                    break;
                case 1:
                    openSettings( 2 );
                    break;
                case 2:
                    openSettings( 3 );
                    break;
                case 3:
                    openSettings( 4 );
                    break;
                // Indices 4, 5 and 7 reach the default and open nothing, which matches
                // updateMenuVisibility hiding the settings item for them; for example tab 6 opens
                // settings page 5.
                case 6:
                    openSettings( 5 );
                    break;
                case 8:
                    openSettings( 6 );
                    break;
                case 9:
                    openSettings( 7 );
                    break;
                case 10:
                    openSettings( 8 );
                    break;
                default:
                    break;
            }
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        if (item.getItemId() == R.id.menu_update) {
            // Looks up the fragment that showTabFragment added under the same tag; only a signals
            // list or a web page receives the update request.
            BaseViewFragment fragment = (BaseViewFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(tabIndex));
            if(fragment instanceof SignalsListView && fragment != null){
                fragment.toolbarUpdate();
            }
            if(fragment instanceof WebPageView && fragment != null){
                fragment.toolbarUpdate();
            }
        }

        if(item.getItemId() == R.id.menu_change_view){
            if(changeViewMenuItem != null ) {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(tabIndex));
                if(fragment instanceof SignalsListView && fragment != null) {
                    if (fragment.isVisible()) {
                        // The fragment is asked to switch to the opposite of the stored layout,
                        // and only when it reports success are the icon and the stored flag
                        // flipped; for example, stored false calls setGeneralViewType(true), then
                        // the icon becomes ic_toolbar_change_view and the flag becomes true.
                        boolean isClassicView = BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false);
                        boolean result = ((SignalsListView) fragment).setGeneralViewType(!isClassicView);
                        if(result){
                            changeViewMenuItem.setIcon(isClassicView ? R.drawable.ic_toolbar_change_view_list : R.drawable.ic_toolbar_change_view);
                            BasePreferencesManager.setBoolean("SIGNALS_CLASSIC_VIEW", !isClassicView);
                        }
                    }
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void showTabFragment(){
        ContentPageItem page = null;
        // Keeps the last page whose tab index matches; when none matches, null config and sub
        // pages are passed on.
        for (ContentPageItem item : AppConfig.instance().getContentPages())
            if (item.getTabIndex() == tabIndex) page = item;
        Fragment fragment = HomeRouterActivity.getMenuItemFragment(this, getFragmentTag(tabIndex), tabIndex,
                page != null ? page.getWebPageConfig() : null, page != null ? page.getSubPages() : null);
        // Skips the add when the returned fragment is already attached, so it is not added twice
        // under one tag.
        if(fragment != null && !fragment.isAdded()){
            getSupportFragmentManager().beginTransaction().add( R.id.contentView, fragment, getFragmentTag(tabIndex) ).commit();
        }
        // commit() is asynchronous, so these callbacks can run before the fragment is attached; a
        // multi-page screen keeps the selection for its sub page.
        if(fragment instanceof BaseViewFragment){
            ((BaseViewFragment) fragment).onTabSelected();
            ((BaseViewFragment) fragment).onTabPageScrolled();
        }
    }
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.singleTabToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle( getTabTitle(tabIndex) );
        }
    }
    /**
     * An index of -1 hides every item.
     */
    private void updateMenuVisibility(int indexTab){
        if(indexTab == -1){
            if(settingsMenuItem != null){ settingsMenuItem.setVisible(false); }
            if(updateMenuItem != null){ updateMenuItem.setVisible(false); }
            if(changeViewMenuItem != null){ changeViewMenuItem.setVisible(false); }
            return;
        }

        if(settingsMenuItem != null){
            // Settings is shown for the same indices the settings switch handles, update for 4 and
            // 14, change view only for 4; for index 4, update and change view show and settings is
            // hidden.
            settingsMenuItem.setVisible( Helper.inList(indexTab, new int[]{0, 1, 2, 3, 6, 8, 9, 10}) );
        }
        if(updateMenuItem != null){
            updateMenuItem.setVisible( Helper.inList(indexTab, new int[]{4, 14}) );
        }
        if(changeViewMenuItem != null){
            changeViewMenuItem.setVisible( Helper.inList(indexTab, new int[]{4}) );
        }
    }
    private String getFragmentTag(int indexTab){
        // Tab 4 gives "SingleTabFragment4"; adding and every lookup use this tag.
        return "SingleTabFragment"+indexTab;
    }
    private void readTabIndexFromIntent(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("tabIndex")) {
            tabIndex = bundle.getInt("tabIndex");
        }
    }
    private String getTabTitle(int tabIndex){
        String tabTitle = null;
        ContentPageItem[] contentPages = AppConfig.instance().getContentPages();
        for(ContentPageItem item : contentPages){
            // The first matching page supplies the title; with no match the app title is used.
            if(tabTitle == null && item.getTabIndex() == tabIndex){
                tabTitle = getString(item.getTitleResId());
            }
        }
        return tabTitle != null? tabTitle: getString(R.string.appTitle);
    }
}
