/*
 * Builds and runs the app's main screen: a ViewPager whose pages come from the AppConfig content
 * pages, a navigation drawer listing those pages followed by configured link groups, and toolbar
 * items whose visibility follows the tab index of the page on screen. Each page fragment is first
 * looked up by its pager tag and otherwise created; it is then wired to a new presenter and
 * interactor whenever it reports it is not initialised, so fragments the FragmentManager restores
 * get rewired instead of duplicated. Intent extras read in onCreate choose the starting page,
 * sub-pages and bottom tab, and the night-mode restart writes those same extras back before
 * relaunching. The static getMenuItemFragment overloads apply the same find-or-create and wiring
 * rule for any AppCompatActivity host, keyed by a tag the caller supplies. Drawer and more-page
 * link clicks go through handleMenuItemElement, while page and bottom-tab changes refresh the
 * toolbar through updateMenuItemVisibility.
 */
package com.wellelia.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.adapters.ViewPagerAdapter;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.analListFragment.AnalListInteractor;
import com.wellelia.main.code.fragments.analListFragment.AnalListPresenter;
import com.wellelia.main.code.fragments.analListFragment.AnalListView;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListInteractor;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListRouter;
import com.wellelia.main.code.fragments.analListFragment.interfaces.IAnalListView;
import com.wellelia.main.code.fragments.analVideosListFragment.AnalVideoListInteractor;
import com.wellelia.main.code.fragments.analVideosListFragment.AnalVideoListPresenter;
import com.wellelia.main.code.fragments.analVideosListFragment.AnalVideoListView;
import com.wellelia.main.code.fragments.calendarListFragment.CalendarListInteractor;
import com.wellelia.main.code.fragments.calendarListFragment.CalendarListPresenter;
import com.wellelia.main.code.fragments.calendarListFragment.CalendarListView;
import com.wellelia.main.code.fragments.currencyConverterFragment.CurrencyConverterInteractor;
import com.wellelia.main.code.fragments.currencyConverterFragment.CurrencyConverterPresenter;
import com.wellelia.main.code.fragments.currencyConverterFragment.CurrencyConverterView;
import com.wellelia.main.code.fragments.favoritesListFragment.FavoritesListInteractor;
import com.wellelia.main.code.fragments.favoritesListFragment.FavoritesListPresenter;
import com.wellelia.main.code.fragments.favoritesListFragment.FavoritesListView;
import com.wellelia.main.code.fragments.fixDatesListFragment.FixDatesListInteractor;
import com.wellelia.main.code.fragments.fixDatesListFragment.FixDatesListPresenter;
import com.wellelia.main.code.fragments.fixDatesListFragment.FixDatesListView;
import com.wellelia.main.code.fragments.holidaysListFragment.HolidaysListInteractor;
import com.wellelia.main.code.fragments.holidaysListFragment.HolidaysListPresenter;
import com.wellelia.main.code.fragments.holidaysListFragment.HolidaysListView;
import com.wellelia.main.code.fragments.interestListFragment.InterestListInteractor;
import com.wellelia.main.code.fragments.interestListFragment.InterestListPresenter;
import com.wellelia.main.code.fragments.interestListFragment.InterestListView;
import com.wellelia.main.code.fragments.marketListFragment.MarketListInteractor;
import com.wellelia.main.code.fragments.marketListFragment.MarketListPresenter;
import com.wellelia.main.code.fragments.marketListFragment.MarketListView;
import com.wellelia.main.code.fragments.multiPageScreenFragment.MultiPageScreenInteractor;
import com.wellelia.main.code.fragments.multiPageScreenFragment.MultiPageScreenPresenter;
import com.wellelia.main.code.fragments.multiPageScreenFragment.MultiPageScreenView;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenOutput;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenPresenter;
import com.wellelia.main.code.fragments.multiPageScreenFragment.interfaces.IMultiPageScreenRouter;
import com.wellelia.main.code.fragments.navigationMoreFragment.NavigationMoreInteractor;
import com.wellelia.main.code.fragments.navigationMoreFragment.NavigationMorePresenter;
import com.wellelia.main.code.fragments.navigationMoreFragment.NavigationMoreView;
import com.wellelia.main.code.fragments.navigationMoreFragment.interfaces.INavigationMoreRouter;
import com.wellelia.main.code.fragments.noAccessFragment.NoAccessInteractor;
import com.wellelia.main.code.fragments.noAccessFragment.NoAccessPresenter;
import com.wellelia.main.code.fragments.noAccessFragment.NoAccessView;
import com.wellelia.main.code.fragments.signalsListFragment.SignalsListInteractor;
import com.wellelia.main.code.fragments.signalsListFragment.SignalsListPresenter;
import com.wellelia.main.code.fragments.signalsListFragment.SignalsListView;
import com.wellelia.main.code.fragments.strategiesListFragment.StrategiesListInteractor;
import com.wellelia.main.code.fragments.strategiesListFragment.StrategiesListPresenter;
import com.wellelia.main.code.fragments.strategiesListFragment.StrategiesListView;
import com.wellelia.main.code.fragments.videoCoursesListFragment.VideoCoursesListInteractor;
import com.wellelia.main.code.fragments.videoCoursesListFragment.VideoCoursesListPresenter;
import com.wellelia.main.code.fragments.videoCoursesListFragment.VideoCoursesListView;
import com.wellelia.main.code.fragments.webPageFragment.WebPageInteractor;
import com.wellelia.main.code.fragments.webPageFragment.WebPagePresenter;
import com.wellelia.main.code.fragments.webPageFragment.WebPageView;
import com.wellelia.main.code.interfaces.IBottomNavigationActions;
import com.wellelia.main.code.interfaces.ISimpleMessageDialog;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.NotificationsSubscribeManager;
import com.wellelia.main.code.objects.ContentPageItem;
import com.wellelia.main.code.objects.MenuItemElement;
import com.wellelia.main.code.objects.MenuItemGroupElement;
import com.wellelia.main.code.objects.WebPageConfig;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.main.code.utils.AppConfig;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.LFSmartUrlUtils;
import com.wellelia.main.code.utils.MetatraderUtils;
import com.wellelia.main.code.utils.TimezoneUtilities;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the router for the more-page and multi-page presenters as well as the drawer and
 * bottom-navigation listener; presenters get this reference through setRouter in getMultiPageView
 * and in the tab-15 branch of getMenuItemFragment.
 */
public class HomeRouterActivity extends BaseActivity
        implements

        NavigationView.OnNavigationItemSelectedListener,
        IBottomNavigationActions,
        INavigationMoreRouter,
        IMultiPageScreenRouter {

    /**
     * Tab index codes carried by each ContentPageItem; they pick which view, presenter and
     * interactor a page gets, which settings section opens and which toolbar items show. Value 15
     * has no constant and is used literally in getMenuItemFragment for the navigation-more page.
     */
    public static final int TAB_INDEX_ALL_ANAL = 0;
    public static final int TAB_INDEX_TECH_ANAL = 1;
    public static final int TAB_INDEX_FUND_ANAL = 2;
    public static final int TAB_INDEX_VIDEO_REVIEWS_ANAL = 3;
    public static final int TAB_INDEX_SIGNALS = 4;
    public static final int TAB_INDEX_MARKET = 5;
    public static final int TAB_INDEX_CALENDAR = 6;
    public static final int TAB_INDEX_INTEREST = 7;
    public static final int TAB_INDEX_HOLIDAYS = 8;
    public static final int TAB_INDEX_CONVERTER = 9;
    public static final int TAB_INDEX_DIVIDENDS = 10;
    public static final int TAB_INDEX_STRATEGIES = 11;
    public static final int TAB_INDEX_VIDEO_COURSES = 12;
    public static final int TAB_INDEX_FAVORITES = 13;
    public static final int TAB_INDEX_WEB = 14;
    public static final int TAB_INDEX_MULTI_PAGE_SCREEN = 16;
    public static final int TAB_INDEX_NO_ACCESS = 17;

    /**
     * Static, so it is shared by every instance of this activity and keeps its last value for as
     * long as the process lives; readIntentExtras overwrites it from "_tabIndex", and
     * setupViewPager uses it as the first pager position.
     */
    private static int startTabIndex = 0;
    /**
     * Set from the static when the activity object is constructed, which is before onCreate reads
     * the extras, and kept in step afterwards by onPageSelected; it serves as the page position
     * whenever viewPager is null.
     */
    private int currentPageIndex = startTabIndex;
    /**
     * Index of the selected bottom-navigation tab, matched against fragment tags of the form
     * "BottomNavigationFragment" + index; onSelectNavigationItem and onActiveTabClick read it, and
     * the night-mode restart passes it on as an extra.
     */
    private int bottomTabIndex = 0;

    /**
     * Null until setupViewPager runs, which is why the menu and navigation handlers check it
     * before use.
     */
    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Stay null until onCreateOptionsMenu inflates the menu, so every visibility or icon update
     * checks each one for null first.
     */
    private MenuItem settingsMenuItem;
    private MenuItem updateMenuItem;
    private MenuItem changeViewMenuItem;

    //SUB TAB INDEXES BY PAGE POSITION
    private Map<Integer, Integer> subTabIndexes;

    /**
     * The order of steps matters: the theme is applied before the layout is inflated, the extras
     * are read before the pager is built from them, and the toolbar is installed before
     * setupViewPager sets its title.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that the layout inflates with AppTheme.
        setTheme(R.style.AppTheme);
        enableOnLanguageTimezoneChangedListener(true);
        // Must run before setupViewPager, which reads startTabIndex, and before the pager
        // fragments are built, because getMultiPageView consumes subTabIndexes.
        readIntentExtras();
        setStatusBarColor(0);
        setContentView(R.layout.activity_home_router);
        // Installs the support action bar; setupViewPager only sets the title when
        // getSupportActionBar is non-null, so doing this later would silently skip the title.
        setupToolbarAndDrawer();
        setupViewPager();
        showFirstLaunchDialog();
    }

    /**
     * An open start drawer takes the first back press; only when it is closed or missing does
     * BaseActivity's twoStepsExitEvent handle the press.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            twoStepsExitEvent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home_view, menu);
        // Cached so the page-change and bottom-navigation handlers can toggle these items later
        // without the Menu object.
        settingsMenuItem = menu.findItem(R.id.menu_settings);
        updateMenuItem = menu.findItem(R.id.menu_update);
        changeViewMenuItem = menu.findItem(R.id.menu_change_view);
        if (changeViewMenuItem != null) {
            // The stored SIGNALS_CLASSIC_VIEW flag picks the icon: true gives
            // ic_toolbar_change_view and false, the default, gives ic_toolbar_change_view_list,
            // the same mapping the toggle in onOptionsItemSelected applies.
            changeViewMenuItem.setIcon(BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false) ?
                    R.drawable.ic_toolbar_change_view :
                    R.drawable.ic_toolbar_change_view_list);
        }
        // Uses the pager's live position when the pager exists and falls back to currentPageIndex
        // otherwise; the tag lookup matches the fragment the pager adapter attached at that
        // position.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                getFragmentTag(viewPager != null ? viewPager.getCurrentItem() : currentPageIndex));
        // A multi-page screen hands in its current sub-tab id in place of its own tab index (16),
        // so for example a multi-page showing a signals sub-tab (4) gets the update and
        // change-view items.
        if (fragment instanceof MultiPageScreenView &&
                ((MultiPageScreenView)fragment).isInit()) {
            IMultiPageScreenPresenter presenter = (IMultiPageScreenPresenter) ((MultiPageScreenView)fragment).getPresenter();
            updateMenuItemVisibility(presenter.getCurrentSubTabId());
        } else {
            // Visibility is applied again here because earlier calls, such as the one in
            // setupViewPager, can run while the cached menu items are still null and have no
            // effect.
            updateMenuItemVisibility(getPageTabIndex(viewPager != null ? viewPager.getCurrentItem() : currentPageIndex));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // pageIndex is used directly as an index into pages; this works because setupPagerAdapter
        // adds the fragment for content page i at pager position i, so the two numberings match.
        ContentPageItem[] pages = AppConfig.instance().getContentPages();
        int pageIndex = viewPager != null ? viewPager.getCurrentItem() : currentPageIndex;

        if (item.getItemId() == R.id.menu_settings) {
            // Only the tab indexes listed in handleSettingsForTab open a settings section; any
            // other value does nothing.
            handleSettingsForTab(pages[pageIndex].getTabIndex());
        }

        if (item.getItemId() == R.id.menu_update) {
            // Only signals, web and multi-page fragments receive toolbarUpdate; a fragment of any
            // other type, or no fragment under the tag, ignores the click.
            BaseViewFragment fragment = (BaseViewFragment) getSupportFragmentManager().findFragmentByTag(
                    getFragmentTag(pageIndex));
            if (fragment instanceof SignalsListView) {
                if (fragment != null) fragment.toolbarUpdate();
            } else if (fragment instanceof WebPageView) {
                if (fragment != null) fragment.toolbarUpdate();
            } else if (fragment instanceof MultiPageScreenView) {
                if (fragment != null) fragment.toolbarUpdate();
            }
        }

        if (item.getItemId() == R.id.menu_change_view &&
                changeViewMenuItem != null) {
            // The signals page is located by its tab index and not by the current position, since
            // the toggle acts on that page only.
            int signalPageIndex = -1;

            // The loop has no break, so when several pages carry the signals tab index, the last
            // one wins.
            for (int i = 0; i < pages.length; i++) {
                if (pages[i].getTabIndex() == TAB_INDEX_SIGNALS)
                    signalPageIndex = i;
            }

            if (signalPageIndex != -1) {
                BaseViewFragment fragment = (SignalsListView) getSupportFragmentManager().findFragmentByTag(
                        getFragmentTag(signalPageIndex));

                // The toggle is applied only while the signals fragment is visible; otherwise the
                // click changes nothing.
                if (fragment != null && fragment.isVisible()) {
                    boolean oldValue = BasePreferencesManager.getBoolean("SIGNALS_CLASSIC_VIEW", false);
                    // The preference and icon change only when the view accepts the new type.
                    // Example: the stored flag is false, so true is requested; on success the icon
                    // becomes ic_toolbar_change_view and the flag is saved as true.
                    if (((SignalsListView) fragment).setGeneralViewType(!oldValue)) {
                        changeViewMenuItem.setIcon(!oldValue ? R.drawable.ic_toolbar_change_view : R.drawable.ic_toolbar_change_view_list);
                        BasePreferencesManager.setBoolean("SIGNALS_CLASSIC_VIEW", !oldValue);
                    }
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        boolean isActionNeeded = true;
        // Returning false here leaves the drawer item unselected, which NavigationView treats as a
        // handled but unselected click.
        if (viewPager == null) return false;

        ContentPageItem[] contentPages = AppConfig.instance().getContentPages();

        // Drawer ids are assigned in setupNavigationMenu, with content pages taking 0 to length-1
        // and group items following on, so a low id is a pager position.
        if (id < contentPages.length) {
            //OPEN TABS
            viewPager.setCurrentItem(id, true);
            isActionNeeded = true;
        } else {
            //OPEN LINKS
            MenuItemGroupElement[] menuGroups = AppConfig.instance().getMenuGroups();
            // Turns the id into a position across all group items. Example: with 3 content pages
            // and groups of 2 and 3 items, id 6 becomes 3, which the loop below reaches at the
            // second item of the second group.
            id -= contentPages.length;
            int itemIndex = 0;
            for (MenuItemGroupElement menuItem : menuGroups) {

                // itemIndex counts items in the same order setupNavigationMenu handed out ids, so
                // exactly one item matches. The loop keeps walking the remaining groups after the
                // match.
                for (int j = 0; j < menuItem.getItems().length; j++) {
                    if (itemIndex == id)
                        isActionNeeded = handleMenuItemElement(menuItem.getItems()[j]);
                    itemIndex++;
                }
            }
        }

        // handleMenuItemElement returns false when it has started another activity, restarted this
        // one or opened a confirmation dialog, and the drawer is left as it is in those cases.
        if (isActionNeeded) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the request code, as mapped by Helper.getFragmentRequestCode, equals 32,
        // the result is OK, and the returned extras contain "picked_server".
        if (Helper.getFragmentRequestCode(requestCode) == 32 &&
            resultCode == Activity.RESULT_OK &&
            data != null &&
            data.getExtras() != null &&
            data.getExtras().containsKey("picked_server")) {
                // The currency pair comes from the stored signals picker pair, or from the
                // manager's default when none is stored, and is reduced to letters before it is
                // passed on.
                String pair = BasePreferencesManager.getString("SIGNALS_PICKER_PAIR",
                        BasePreferencesManager.getDefaultSignalsPickerPair());
                String server = data.getExtras().getString("picked_server");
                // An empty server name skips the launch.
                if (!server.equals(""))
                    MetatraderUtils.initMetaTraderApp(this, Helper.getOnlyLetters(pair), server);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (Helper.inList(0, new int[]{TAB_INDEX_TECH_ANAL, TAB_INDEX_FUND_ANAL})) {
            outState.putInt("bottomTabIndex", this.bottomTabIndex);
        }
    }

    

    private void setupToolbarAndDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The overridden drawer callbacks only forward to the toggle, so opening or closing the
        // drawer has no extra side effects here.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        drawer.addDrawerListener(toggle);
        // Brings the hamburger icon into line with the drawer's current open or closed state once
        // the listener is attached.
        toggle.syncState();

        setupNavigationMenu();
    }

    private void setupNavigationMenu() {
        Context ctx = this;
        // index is the menu item id shared by page items and link items, and
        // onNavigationItemSelected decodes clicks based on this numbering.
        int index = 0;
        int order = 0;
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        ContentPageItem[] contentPages = AppConfig.instance().getContentPages();
        for (ContentPageItem item : contentPages) {
            // Each content page becomes an item in group 0 whose id equals its pager position.
            navigationView.getMenu().add(0, index, order, item.getTitleResId()).setIcon(item.getIconResId());
            index++;
            order++;
        }

        MenuItemGroupElement[] menuGroups = AppConfig.instance().getMenuGroups();
        int groupIndex = 0;
        for (MenuItemGroupElement menuItem : menuGroups) {
            // Submenu group ids start at 1, which keeps them apart from the page group, and order
            // keeps increasing so every group sorts after all page items.
            groupIndex++;
            order++;
            SubMenu group = navigationView.getMenu().addSubMenu(groupIndex, 0, order, menuItem.getTitle());
            int j = 0;
            for (MenuItemElement item : menuItem.getItems()) {
                // Icon and title names from the config are turned into resource ids at run time;
                // Resources.getIdentifier returns 0 for a name it cannot find.
                int res = ctx.getResources().getIdentifier(item.getIcon(), "drawable", getPackageName());
                // Item ids carry on from the last page id across all groups, giving the unbroken
                // range that onNavigationItemSelected relies on, while j restarts the ordering
                // inside each group.
                group.add(groupIndex, index, j,
                         ctx.getResources().getIdentifier(item.getName(), "string", getPackageName()))
                        .setIcon(res);
                index++;
                j++;
            }
        }

        navigationView.setNavigationItemSelectedListener(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Sub-tab keys are read only when "_tabIndex" is present as well; without it the whole
            // block, including the start position, is skipped.
            if (extras.containsKey("_tabIndex")) {
                int tabIndex = extras.getInt("_tabIndex");
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    // Any key containing "_subTabIndex" is taken as a per-page sub-tab choice.
                    // Example: "_subTabIndex3" maps pager position 3 to that extra's int.
                    // Integer.parseInt throws NumberFormatException if what remains is not a
                    // number.
                    if (key.contains("_subTabIndex")) {
                        if (subTabIndexes == null) subTabIndexes = new HashMap<>();
                        subTabIndexes.put(Integer.parseInt(key.replace("_subTabIndex","")), extras.getInt(key));
                    }
                }
                // Written to the static, so it also applies to instances of this activity created
                // later unless their own intent overrides it.
                startTabIndex = tabIndex;
            }
            // Read on its own, independent of whether "_tabIndex" is present.
            if (extras.containsKey("bottomTabIndex"))
                this.bottomTabIndex = extras.getInt("bottomTabIndex");
        }
    }

    private void showFirstLaunchDialog() {
        // The flag is cleared before the dialog is scheduled, so the dialog is tried only on the
        // first launch, even when the activity ends before the delay runs out.
        if (BasePreferencesManager.getBoolean("FIRST_LAUNCH_CONDITION", true)) {
            BasePreferencesManager.setBoolean("FIRST_LAUNCH_CONDITION", false);
            // Waits 1500 ms on the io scheduler, then shows the subscriptions dialog on the main
            // thread; errors are passed to FileLogManager.e. The subscription is held in the
            // activity's disposables container.
            getDisposables().add(
                    Single.just(true)
                            .delay(1500, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    this::showSubscriptionsDialog,
                                    FileLogManager::e
                            )
            );
        }
    }

    /**
     * Declared with throws Exception so it fits RxJava's Consumer signature; the Boolean value is
     * ignored.
     */
    private void showSubscriptionsDialog(Boolean result) throws Exception {
        showDialog(AlertsManager.createSelectionOfSubscriptionsDialog(this));
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter has to be attached before setCurrentItem, because the pager cannot move to a
        // position it has no page for.
        setupPagerAdapter(viewPager);
        viewPager.setCurrentItem(startTabIndex);
        // Keeps one page on each side of the current one attached, so neighbouring page fragments
        // stay in the FragmentManager and can be found by their tag.
        viewPager.setOffscreenPageLimit(1);
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getResources().getString(R.string.appTitle));
        // Usually runs before the options menu exists, when the cached items are null;
        // onCreateOptionsMenu applies the visibility again once they are set.
        updateMenuItemVisibility(startTabIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of zero means the pager rests exactly on a page, so the fragment is
                // told it is selected only after a scroll settles and not while it is moving.
                if (viewPager != null && positionOffset == 0 && positionOffsetPixels == 0) {
                    notifyTabSelected(position);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Toolbar items follow the tab index of the new page, and currentPageIndex records
                // its position for the cases where the pager is not available.
                updateMenuItemVisibility(getPageTabIndex(position));
                currentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // Builds one tab per adapter page, and clickOnTabListener then adds the handling for
        // reselecting a tab.
        tabs.setupWithViewPager(viewPager);
        clickOnTabListener(tabs);
    }

    private void applyLanguageSubscriptions(String unsubscribe, String subscribe) {
         // The old subscription set is removed before the new one is added, and then the current
         // page fragment's onResume is run again.
         NotificationsSubscribeManager.initUnsubscribe(unsubscribe);
         NotificationsSubscribeManager.initSubscriptions(subscribe);
        resumeCurrentFragment();
    }

    private void applyTimezone(String timezone) {
       // The new timezone is stored and the shared data version is advanced before the current
       // page fragment's onResume is run again.
       TimezoneUtilities.setTimezone(timezone);
       DataVersionControl.getInstance().newDataVersion();
       resumeCurrentFragment();
    }
    /**
     * Carries out a drawer or more-page link. It returns false when it has started another
     * activity, restarted this one, or opened the sign-out confirmation, and true for every other
     * case, including unknown types and actions, which do nothing.
     */
    private boolean handleMenuItemElement(MenuItemElement item) {
        String value = item.getValue();
        switch (item.getType()) {
            case 4:
                // internal action
                int action = item.getAction();
                // Actions 3 and 4 open settings and about, action 2 toggles night mode, 0 and 1
                // open language and timezone pickers, and 5 asks for sign-out confirmation.
                if (action == 3) {
                    startActivity(new Intent(this, SettingsActivity.class));
                    return false;
                } else if (action == 4) {
                    startActivity(new Intent(this, AboutActivity.class));
                    return false;
                } else if (action == 2) {
                    // toggle night mode and restart on the same page
                    BasePreferencesManager.setBoolean("NIGHT_MODE", !BasePreferencesManager.getBoolean("NIGHT_MODE", false));
                    MainApp.setNightMode();
                    Intent intent = new Intent(this, HomeRouterActivity.class);
                    if (viewPager != null) {
                        // "_tabIndex" carries the pager position, which is what readIntentExtras
                        // turns back into the start position.
                        intent.putExtra("_tabIndex", viewPager.getCurrentItem());
                        if (viewPager != null && pagerAdapter != null &&
                        AppConfig.instance().getContentPages()[viewPager.getCurrentItem()].getTabIndex() == TAB_INDEX_MULTI_PAGE_SCREEN) {
                            // The sub-tab is saved only when the multi-page fragment is
                            // initialised; its presenter's selected index is stored under
                            // "_subTabIndex" plus the position, the key format readIntentExtras
                            // parses.
                            MultiPageScreenView fragment = (MultiPageScreenView) pagerAdapter.getItem(viewPager.getCurrentItem());
                            if (fragment.isInit()) {
                                intent.putExtra("_subTabIndex" + viewPager.getCurrentItem(),
                                        ((IMultiPageScreenPresenter) fragment.getPresenter()).getPageSelectedIndex());
                            }
                        }
                    }
                    if (Helper.inList(0, new int[]{TAB_INDEX_TECH_ANAL, TAB_INDEX_FUND_ANAL}))
                        intent.putExtra("bottomTabIndex", bottomTabIndex);
                    // The replacement is started with no transition animation and this instance is
                    // finished, so the theme change looks like an in-place refresh.
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    return false;
                } else if (action == 0) {
                    // The picker hands back the language subscriptions to remove and to add, and
                    // applyLanguageSubscriptions applies them.
                    showDialog(AlertsManager.createLanguagePickerDialog(this,
                            this::applyLanguageSubscriptions));
                } else if (action == 1) {
                    // The current timezone is passed in as the picker's starting selection, and
                    // the chosen one goes to applyTimezone.
                    showDialog(AlertsManager.createTimeZonePickerDialog(this,
                            this::applyTimezone,
                            TimezoneUtilities.getTimezone()));
                } else if (action == 5) {
                    showDialog(AlertsManager.createSimpleMessageDialog(this, getString(R.string.go_out), getString(R.string.go_out_confirm), new ISimpleMessageDialog() {
                        @Override
                        public void onOkClick() {
                            // On confirmation the stored account is removed before the app is
                            // reset; cancelling leaves everything unchanged.
                            AccountsController.removeAccount();
                            Helper.resetApp(HomeRouterActivity.this, getDisposables());
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    }));
                    return false;
                }
                break;
            case 0:
                // external link
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(value));
                startActivity(intent);
                return false;
            case 1:
                // web page
                Helper.openChromeIntent(this, value);
                break;
            case 2:
                // store app page
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + value)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + value)));
                }
                break;
            case 3:
                // store developer page
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://dev?id=" + value)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=" + value)));
                }
                break;
            case 5:
                // smart link resolved before opening
                getDisposables().add(
                        LFSmartUrlUtils.getUrl(value)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        url -> {
                                            openUrlInChrome(url);
                                        },
                                        FileLogManager::e
                                )
                );
                break;
        }

        return true;
    }

    /**
     * Declared with throws Exception so it can be called from the RxJava consumer lambda above.
     */
    private void openUrlInChrome(String url) throws Exception {
        Helper.openChromeIntent(this, url);
    }

    private void handleSettingsForTab(int tabIndex) {
        // Maps tab indexes to settings sections 1 to 8. Example: the calendar tab (6) opens
        // section 5. Tab indexes not listed here do nothing.
        switch (tabIndex) {
            case TAB_INDEX_ALL_ANAL:
                openSettings(1);
                break;
            case TAB_INDEX_TECH_ANAL:
                openSettings(2);
                break;
            case TAB_INDEX_FUND_ANAL:
                openSettings(3);
                break;
            case TAB_INDEX_VIDEO_REVIEWS_ANAL:
                openSettings(4);
                break;
            case TAB_INDEX_CALENDAR:
                openSettings(5);
                break;
            case TAB_INDEX_HOLIDAYS:
                openSettings(6);
                break;
            case TAB_INDEX_CONVERTER:
                openSettings(7);
                break;
            case TAB_INDEX_DIVIDENDS:
                openSettings(8);
                break;
            // A multi-page screen forwards to the settings of its current sub-tab by calling this
            // method again with the sub-tab id, and only does so once its fragment is initialised.
            case TAB_INDEX_MULTI_PAGE_SCREEN:
                if (viewPager != null) {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(viewPager.getCurrentItem()));
                    if (fragment instanceof MultiPageScreenView &&
                            ((MultiPageScreenView) fragment).isInit()) {
                        IMultiPageScreenPresenter presenter = (IMultiPageScreenPresenter) ((MultiPageScreenView) fragment).getPresenter();
                        handleSettingsForTab(presenter.getCurrentSubTabId());
                    }
                }
        }
    }

    /**
     * pagerAdapter.getItem returns the fragment the adapter holds for that position, and the
     * selection callback is passed on only when it is a BaseViewFragment.
     */
    private void notifyTabSelected(int position) {
        if (pagerAdapter != null) {
            if (pagerAdapter.getItem(position) instanceof BaseViewFragment)
                ((BaseViewFragment) pagerAdapter.getItem(position)).onTabSelected();
        }
    }

    /**
     * Calls the current page fragment's onResume directly, outside the normal lifecycle, so that
     * it runs its resume logic again after a language, timezone or required-update change.
     */
    private void resumeCurrentFragment() {
        if (pagerAdapter != null && viewPager != null) {
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof BaseViewFragment)
                pagerAdapter.getItem(viewPager.getCurrentItem()).onResume();
        }
    }

    /**
     * -1, which getPageTabIndex returns for an out-of-range position, hides all three items.
     * Example: the signals tab (4) hides settings but shows update and change view; the web tab
     * (14) shows only update.
     */
    private void updateMenuItemVisibility(int tabIndex) {
        if (tabIndex == -1) {
            if (settingsMenuItem != null)
                settingsMenuItem.setVisible(false);
            if (updateMenuItem != null)
                updateMenuItem.setVisible(false);
            if (changeViewMenuItem != null)
                changeViewMenuItem.setVisible(false);
        }else {
            if (settingsMenuItem != null)
                settingsMenuItem.setVisible(Helper.inList(tabIndex, new int[] {
                        TAB_INDEX_ALL_ANAL,
                        TAB_INDEX_TECH_ANAL,
                        TAB_INDEX_FUND_ANAL,
                        TAB_INDEX_VIDEO_REVIEWS_ANAL,
                        TAB_INDEX_CALENDAR,
                        TAB_INDEX_HOLIDAYS,
                        TAB_INDEX_CONVERTER,
                        TAB_INDEX_DIVIDENDS
                }));
            if (updateMenuItem != null)
                updateMenuItem.setVisible(Helper.inList(tabIndex, new int[]{
                        TAB_INDEX_SIGNALS,
                        TAB_INDEX_WEB
                }));
            if (changeViewMenuItem != null)
                changeViewMenuItem.setVisible(Helper.inList(tabIndex, new int[] {
                        TAB_INDEX_SIGNALS
                }));
        }
    }

    @Override
    public void onSelectNavigationItem(int tabIndex) {
       // Selecting the tab that is already active does nothing.
       if (bottomTabIndex == tabIndex) return;

        BaseViewFragment fragmentToHide = (BaseViewFragment) getSupportFragmentManager().findFragmentByTag("BottomNavigationFragment" + bottomTabIndex);
        BaseViewFragment fragmentToShow = (BaseViewFragment) getSupportFragmentManager().findFragmentByTag("BottomNavigationFragment" + tabIndex);

        //hide current fragment and show another
        if (fragmentToHide != null && fragmentToShow != null) {
            fragmentToHide.onTabUnselected();
            fragmentToShow.onTabSelected();
            getSupportFragmentManager().beginTransaction().hide(fragmentToHide).show(fragmentToShow).commit();
        }

        // tabIndex is passed on here as a content page position, for both the toolbar items and
        // the title.
        updateMenuItemVisibility(getPageTabIndex(tabIndex));
        updateActionBarTitle(tabIndex);
        // Stored last, so that the lookup of fragmentToHide above still uses the previous tab.
        bottomTabIndex = tabIndex;
    }

    /**
     * Each get...View method below follows the same pattern: reuse the fragment the
     * FragmentManager already holds under the pager tag for this position, otherwise create one,
     * and when the view reports it is not initialised, link presenter to view and interactor,
     * interactor output to presenter, and view to presenter.
     */
    private AnalListView getTechnicalAnalView(int position) {
        AnalListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (AnalListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else {
            view = new AnalListView();
            // The data index is set only on newly created views; reused views keep whatever they
            // already hold. The analysis pages use 0 for all, 1 for technical and 2 for
            // fundamental.
            view.setDataIndex(1);
        }
        if (view != null &&
                !view.isInit()) {
            AnalListPresenter presenter = new AnalListPresenter();
            AnalListInteractor interactor = new AnalListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            // Only the technical and fundamental pages set an analytics type on the interactor;
            // the all-analysis page in getAllAnalView leaves it unset.
            interactor.setAnalyticsType("technical");
            view.setPresenter(presenter);
        }
        return view;
    }

    private AnalListView getFundamentalAnalView(int position) {
        AnalListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (AnalListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else {
            view = new AnalListView();
            view.setDataIndex(2);
        }
        if (view != null &&
                !view.isInit()) {
            AnalListPresenter presenter = new AnalListPresenter();
            AnalListInteractor interactor = new AnalListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            interactor.setAnalyticsType("fundamental");
            view.setPresenter(presenter);
        }
        return view;
    }

    private AnalVideoListView getAnalVideoView(int position) {
        AnalVideoListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (AnalVideoListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new AnalVideoListView();
        if (view != null &&
                !view.isInit()) {
            AnalVideoListPresenter presenter = new AnalVideoListPresenter();
            AnalVideoListInteractor interactor = new AnalVideoListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private AnalListView getAllAnalView(int position) {
        AnalListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (AnalListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else {
            view = new AnalListView();
            view.setDataIndex(0);
        }
        if (view != null &&
                !view.isInit()) {
            AnalListPresenter presenter = new AnalListPresenter();
            AnalListInteractor interactor = new AnalListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private SignalsListView getSignalsView(int position) {
        SignalsListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (SignalsListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new SignalsListView();
        if (view != null &&
                !view.isInit()) {
            SignalsListPresenter presenter = new SignalsListPresenter();
            SignalsListInteractor interactor = new SignalsListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private MarketListView getMarketView(int position) {
        MarketListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (MarketListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new MarketListView();
        if (view != null &&
                !view.isInit()) {
            MarketListPresenter presenter = new MarketListPresenter();
            MarketListInteractor interactor = new MarketListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private CalendarListView getCalendarView(int position) {
        CalendarListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (CalendarListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new CalendarListView();
        if (view != null &&
                !view.isInit()) {
            CalendarListPresenter presenter = new CalendarListPresenter();
            CalendarListInteractor interactor = new CalendarListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private InterestListView getInterestView(int position) {
        InterestListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (InterestListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new InterestListView();
        if (view != null &&
                !view.isInit()) {
            InterestListPresenter presenter = new InterestListPresenter();
            InterestListInteractor interactor = new InterestListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }


    private HolidaysListView getHolidaysView(int position) {
        HolidaysListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (HolidaysListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new HolidaysListView();
        if (view != null &&
                !view.isInit()) {
            HolidaysListPresenter presenter = new HolidaysListPresenter();
            HolidaysListInteractor interactor = new HolidaysListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private CurrencyConverterView getCurrencyConverterView(int position) {
        CurrencyConverterView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (CurrencyConverterView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new CurrencyConverterView();

        if (view != null &&
                !view.isInit()) {
            CurrencyConverterPresenter presenter = new CurrencyConverterPresenter();
            CurrencyConverterInteractor interactor = new CurrencyConverterInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private FixDatesListView getFixDatesView(int position) {
        FixDatesListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (FixDatesListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new FixDatesListView();
        if (view != null &&
                !view.isInit()) {
            FixDatesListPresenter presenter = new FixDatesListPresenter();
            FixDatesListInteractor interactor = new FixDatesListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private StrategiesListView getStrategiesView(int position) {
        StrategiesListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (StrategiesListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new StrategiesListView();
        if (view != null &&
                !view.isInit()) {
            StrategiesListPresenter presenter = new StrategiesListPresenter();
            StrategiesListInteractor interactor = new StrategiesListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private VideoCoursesListView getVideoCoursesView(int position) {
        VideoCoursesListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (VideoCoursesListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new VideoCoursesListView();

        if (view != null &&
                !view.isInit()) {
            VideoCoursesListPresenter presenter = new VideoCoursesListPresenter();
            VideoCoursesListInteractor interactor = new VideoCoursesListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private FavoritesListView getFavoritesView(int position) {
        FavoritesListView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (FavoritesListView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new FavoritesListView();

        if (view != null &&
                !view.isInit()) {
            FavoritesListPresenter presenter = new FavoritesListPresenter();
            FavoritesListInteractor interactor = new FavoritesListInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    /**
     * The presenter receives this page's WebPageConfig only when it is created here; a view that
     * is already initialised keeps the config of its existing presenter.
     */
    private WebPageView getWebPageView(WebPageConfig config, int position) {
        WebPageView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (WebPageView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new WebPageView();
        if (view != null &&
                !view.isInit()) {
            WebPagePresenter presenter = new WebPagePresenter(config);
            WebPageInteractor interactor = new WebPageInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    private NoAccessView getNoAccessView(int position) {
        NoAccessView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (NoAccessView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new NoAccessView();
        if (view != null &&
                !view.isInit()) {
            NoAccessPresenter presenter = new NoAccessPresenter();
            NoAccessInteractor interactor = new NoAccessInteractor();
            presenter.setView(view);
            presenter.setInteractor(interactor);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;

    }

    /**
     * pages holds the sub-pages of this content page, not the top-level list.
     */
    private MultiPageScreenView getMultiPageView(ContentPageItem[] pages, int position) {
        MultiPageScreenView view;
        if (getSupportFragmentManager().findFragmentByTag(getFragmentTag(position)) != null)
            view = (MultiPageScreenView) getSupportFragmentManager().findFragmentByTag(getFragmentTag(position));
        else
            view = new MultiPageScreenView();
        if (view != null &&
                !view.isInit()) {
            MultiPageScreenPresenter presenter = new MultiPageScreenPresenter(pages);
            MultiPageScreenInteractor interactor = new MultiPageScreenInteractor();

            // A sub-tab index from the launch intent is applied once and then removed, so a later
            // rewiring of this position starts from the presenter's default.
            if (subTabIndexes != null &&
                subTabIndexes.size() > 0 &&
                subTabIndexes.containsKey(position)) {
                presenter.setPageSelectedIndex(subTabIndexes.get(position));
                subTabIndexes.remove(position);
            }

            presenter.setView(view);
            presenter.setInteractor(interactor);
            // Gives the presenter this activity as its IMultiPageScreenRouter, which the other
            // page types do not get.
            presenter.setRouter(this);
            interactor.setOutput(presenter);
            view.setPresenter(presenter);
        }
        return view;
    }

    /**
     * Builds the tag in the "android:switcher:<view id>:<position>" format that
     * FragmentPagerAdapter gives the fragments it adds, which lets every lookup in this class find
     * the pager's fragments by position.
     */
    private String getFragmentTag(int viewPagerIndex) {
        return "android:switcher:" + R.id.viewpager + ":" + viewPagerIndex;
    }

    /**
     * Returns -1 for any position outside the content pages, and updateMenuItemVisibility reads
     * that as hide everything.
     */
    private int getPageTabIndex(int position) {
        ContentPageItem[] pages = AppConfig.instance().getContentPages();
        if (position < pages.length && position >= 0)
            return pages[position].getTabIndex();
        else
            return -1;
    }

    /**
     * An out-of-range position falls back to the app title; for example 999 from the bottom
     * navigation gets appTitle.
     */
    private int getPageTitleResId(int position) {
        ContentPageItem[] pages = AppConfig.instance().getContentPages();
        if (position < pages.length && position >= 0)
            return pages[position].getTitleResId();
        else
            return R.string.appTitle;
    }

    private void updateActionBarTitle(int tabIndex) {
        if (getSupportActionBar() != null) {
            // 999 hides the action bar and any other index shows it; the title is set whether or
            // not the bar is visible.
            if (tabIndex == 999 && getSupportActionBar().isShowing())
                getSupportActionBar().hide();
            else if (!getSupportActionBar().isShowing())
                getSupportActionBar().show();
            getSupportActionBar().setTitle(getPageTitleResId(tabIndex));
        }
    }

    protected void clickOnTabListener(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab of the page already on screen calls that page's onTabTitleClick,
                // provided its fragment is a BaseViewFragment.
                if (pagerAdapter != null && pagerAdapter.getItem(tab.getPosition()) instanceof BaseViewFragment)
                    ((BaseViewFragment) pagerAdapter.getItem(tab.getPosition())).onTabTitleClick();
            }
        });
    }

    @Override
    public void onMoreTabClickMenuItem(MenuItemElement item) {
        // The boolean result is ignored here, as this path has no drawer to close.
        handleMenuItemElement(item);
    }

    @Override
    public void onMoreTabClickPageItem(ContentPageItem item) {
        // Opens the page in its own activity, passing the page's tab index under "tabIndex", a
        // different key from the "_tabIndex" position this activity reads.
        Intent intent = new Intent(this, SingleTabActivity.class);
        intent.putExtra("tabIndex", item.getTabIndex());
        startActivity(intent);
    }

    @Override
    public void requiredUpdate() {
        // After the base handling, the current page fragment's onResume is run again so that it
        // can pick up the update.
        super.requiredUpdate();
        resumeCurrentFragment();
    }

    @Override
    public void onActiveTabClick(int tabIndex) {
        // Acts on the fragment for the stored bottomTabIndex and not on the tabIndex argument, and
        // only while that fragment is initialised, added and visible.
        BaseViewFragment fragment = (BaseViewFragment) getSupportFragmentManager().findFragmentByTag("BottomNavigationFragment" + bottomTabIndex);
        if (fragment != null && fragment.isInit() && fragment.isAdded() && fragment.isVisible())
            fragment.onTabTitleClick();
    }

    private void setupPagerAdapter(ViewPager viewPager) {
        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        ContentPageItem[] pages = AppConfig.instance().getContentPages();
        // Pager position i always matches content page i; page types with no case here, such as
        // 15, get no fragment and are not added to the adapter.
        for (int i = 0; i < pages.length; i++) {
            BaseViewFragment fragment = null;

            switch (pages[i].getTabIndex()) {
                case TAB_INDEX_ALL_ANAL:
                    fragment = getAllAnalView(i);
                    break;
                case TAB_INDEX_TECH_ANAL:
                    fragment = getTechnicalAnalView(i);
                    break;
                case TAB_INDEX_FUND_ANAL:
                    fragment = getFundamentalAnalView(i);
                    break;
                case TAB_INDEX_VIDEO_REVIEWS_ANAL:
                    fragment = getAnalVideoView(i);
                    break;
                case TAB_INDEX_SIGNALS:
                    fragment = getSignalsView(i);
                    break;
                case TAB_INDEX_MARKET:
                    fragment = getMarketView(i);
                    break;
                case TAB_INDEX_CALENDAR:
                    fragment = getCalendarView(i);
                    break;
                case TAB_INDEX_INTEREST:
                    fragment = getInterestView(i);
                    break;
                case TAB_INDEX_HOLIDAYS:
                    fragment = getHolidaysView(i);
                    break;
                case TAB_INDEX_CONVERTER:
                    fragment = getCurrencyConverterView(i);
                    break;
                case TAB_INDEX_DIVIDENDS:
                    fragment = getFixDatesView(i);
                    break;
                case TAB_INDEX_STRATEGIES:
                    fragment = getStrategiesView(i);
                    break;
                case TAB_INDEX_VIDEO_COURSES:
                    fragment = getVideoCoursesView(i);
                    break;
                case TAB_INDEX_FAVORITES:
                    fragment = getFavoritesView(i);
                    break;
                case TAB_INDEX_WEB:
                    // Web pages take their WebPageConfig from the content page, and multi-page
                    // screens take its sub-pages.
                    fragment = getWebPageView(pages[i].getWebPageConfig(), i);
                    break;
                case TAB_INDEX_MULTI_PAGE_SCREEN:
                    fragment = getMultiPageView(pages[i].getSubPages(), i);
                    break;
                case TAB_INDEX_NO_ACCESS:
                    fragment = getNoAccessView(i);
                    break;
            }
            if (fragment != null)
                pagerAdapter.addFragment(i, fragment, getString(pages[i].getTitleResId()));
        }
        // The adapter is attached only after all fragments are added, so the pager's first layout
        // sees the full page list.
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * The overloads below fill in null for the WebPageConfig and the sub-pages they do not take,
     * then defer to the five-argument form.
     */
    public static Fragment getMenuItemFragment(Context context, String fragmentTag, int tabIndex) {
        return getMenuItemFragment(context, fragmentTag, tabIndex, null, null);
    }

    public static Fragment getMenuItemFragment(Context context, String fragmentTag, int tabIndex, ContentPageItem[] subPages) {
        return getMenuItemFragment(context, fragmentTag, tabIndex, null, subPages);
    }

    public static Fragment getMenuItemFragment(Context context, String fragmentTag, int tabIndex, WebPageConfig webPageConfig) {
        return getMenuItemFragment(context, fragmentTag, tabIndex, webPageConfig, null);
    }

    public static Fragment getMenuItemFragment(Context context, String fragmentTag, int tabIndex, WebPageConfig webPageConfig, ContentPageItem[] subPages) {
        // The context must be an AppCompatActivity; any other Context causes a ClassCastException
        // on this cast.
        AppCompatActivity activity = (AppCompatActivity)context;
        Fragment fragment = null;
        // A fragment already registered under fragmentTag is reused; only when none exists is a
        // new one created from tabIndex.
        if (activity.getSupportFragmentManager().findFragmentByTag(fragmentTag) == null) {
            switch(tabIndex) {
                case TAB_INDEX_ALL_ANAL:
                // The default shares the all-analysis branch, so an unknown tabIndex produces an
                // AnalListView with data index 0.
                default:
                    AnalListView analListView = new AnalListView();
                    analListView.setDataIndex(0);
                    fragment = analListView;
                    break;
                case TAB_INDEX_TECH_ANAL:
                    analListView = new AnalListView();
                    analListView.setDataIndex(1);
                    fragment = analListView;
                    break;
                case TAB_INDEX_FUND_ANAL:
                    analListView = new AnalListView();
                    analListView.setDataIndex(2);
                    fragment = analListView;
                    break;
                case TAB_INDEX_VIDEO_REVIEWS_ANAL:
                    fragment = new AnalVideoListView();
                    break;
                case TAB_INDEX_SIGNALS:
                    fragment = new SignalsListView();
                    break;
                case TAB_INDEX_MARKET:
                    fragment = new MarketListView();
                    break;
                case TAB_INDEX_CALENDAR:
                    fragment = new CalendarListView();
                    break;
                case TAB_INDEX_INTEREST:
                    fragment = new InterestListView();
                    break;
                case TAB_INDEX_HOLIDAYS:
                    fragment = new HolidaysListView();
                    break;
                case TAB_INDEX_CONVERTER:
                    fragment = new CurrencyConverterView();
                    break;
                case TAB_INDEX_DIVIDENDS:
                    fragment = new FixDatesListView();
                    break;
                case TAB_INDEX_STRATEGIES:
                    fragment = new StrategiesListView();
                    break;
                case TAB_INDEX_VIDEO_COURSES:
                    fragment = new VideoCoursesListView();
                    break;
                case TAB_INDEX_FAVORITES:
                    fragment = new FavoritesListView();
                    break;
                case TAB_INDEX_WEB:
                    fragment = new WebPageView();
                    break;
                case TAB_INDEX_MULTI_PAGE_SCREEN:
                    fragment = new MultiPageScreenView();
                    break;
                case TAB_INDEX_NO_ACCESS:
                    fragment = new NoAccessView();
                    break;
                // 15 has no TAB_INDEX constant and is the only value that produces the
                // navigation-more page.
                case 15:
                    // "more" navigation page
                    fragment = new NavigationMoreView();
                    break;
            }
        } else {
            fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }

        if (fragment instanceof BaseViewFragment) {
            BasePresenter presenter = null;
            BaseInteractor interactor = null;
            Context router = null;
            BaseViewFragment baseFragment = (BaseViewFragment) fragment;
            // A reused fragment that is already initialised keeps its presenter; in that case
            // webPageConfig and subPages are not used.
            if (!baseFragment.isInit()) {
                switch(tabIndex) {
                    case TAB_INDEX_ALL_ANAL:
                    // As in the creation switch, default falls through to the all-analysis
                    // presenter and interactor, so every tabIndex leaves both variables assigned.
                    default:
                        presenter = new AnalListPresenter();
                        interactor = new AnalListInteractor();
                        break;
                    case TAB_INDEX_TECH_ANAL:
                        presenter = new AnalListPresenter();
                        interactor = new AnalListInteractor();
                        ((AnalListInteractor)interactor).setAnalyticsType("technical");
                        break;
                    case TAB_INDEX_FUND_ANAL:
                        presenter = new AnalListPresenter();
                        interactor = new AnalListInteractor();
                        ((AnalListInteractor)interactor).setAnalyticsType("fundamental");
                        break;
                    case TAB_INDEX_VIDEO_REVIEWS_ANAL:
                        presenter = new AnalVideoListPresenter();
                        interactor = new AnalVideoListInteractor();
                        break;
                    case TAB_INDEX_SIGNALS:
                        presenter = new SignalsListPresenter();
                        interactor = new SignalsListInteractor();
                        break;
                    case TAB_INDEX_MARKET:
                        presenter = new MarketListPresenter();
                        interactor = new MarketListInteractor();
                        break;
                    case TAB_INDEX_CALENDAR:
                        presenter = new CalendarListPresenter();
                        interactor = new CalendarListInteractor();
                        break;
                    case TAB_INDEX_INTEREST:
                        presenter = new InterestListPresenter();
                        interactor = new InterestListInteractor();
                        break;
                    case TAB_INDEX_HOLIDAYS:
                        presenter = new HolidaysListPresenter();
                        interactor = new HolidaysListInteractor();
                        break;
                    case TAB_INDEX_CONVERTER:
                        presenter = new CurrencyConverterPresenter();
                        interactor = new CurrencyConverterInteractor();
                        break;
                    case TAB_INDEX_DIVIDENDS:
                        presenter = new FixDatesListPresenter();
                        interactor = new FixDatesListInteractor();
                        break;
                    case TAB_INDEX_STRATEGIES:
                        presenter = new StrategiesListPresenter();
                        interactor = new StrategiesListInteractor();
                        break;
                    case TAB_INDEX_VIDEO_COURSES:
                        presenter = new VideoCoursesListPresenter();
                        interactor = new VideoCoursesListInteractor();
                        break;
                    case TAB_INDEX_FAVORITES:
                        presenter = new FavoritesListPresenter();
                        interactor = new FavoritesListInteractor();
                        break;
                    case TAB_INDEX_WEB:
                        presenter = new WebPagePresenter(webPageConfig);
                        interactor = new WebPageInteractor();
                        break;
                    case TAB_INDEX_MULTI_PAGE_SCREEN:
                        presenter = new MultiPageScreenPresenter(subPages);
                        interactor = new MultiPageScreenInteractor();
                        break;
                    case TAB_INDEX_NO_ACCESS:
                        presenter = new NoAccessPresenter();
                        interactor = new NoAccessInteractor();
                        break;
                    case 15:
                        presenter = new NavigationMorePresenter();
                        interactor = new NavigationMoreInteractor();
                        // Only the more page gets a router here, namely the context passed in,
                        // which its presenter uses for item and page clicks; the multi-page branch
                        // here sets none, unlike getMultiPageView.
                        router = context;
                        break;
                }

                // Wiring order is the same as in the private get...View methods: presenter to view
                // and interactor, then the router if any, interactor output back to presenter, and
                // finally the presenter onto the fragment.
                presenter.setView(fragment);
                presenter.setInteractor(interactor);
                if (router != null) presenter.setRouter(router);

                interactor.setOutput(presenter);
                baseFragment.setPresenter(presenter);
            }
        }
        return fragment;
    }
}
