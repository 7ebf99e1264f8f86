/*
 * Maps an integer target to a settings fragment and shows it in contentBox, pushing each one onto
 * the back stack named "setting". The target comes from the "target" extra at creation and later
 * from the home fragment through onCallSettingsFragment. Each fragment is looked up by tag first
 * and created only when absent, so repeated requests do not stack copies. The MetaTrader server
 * screen is wired as a view, presenter and interactor before it is added. Up and back both pop one
 * fragment and finish the activity when only one entry is left.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceFragmentCompat;

import com.wellelia.main.R;
import com.wellelia.main.architecture.BaseInteractor;
import com.wellelia.main.architecture.BasePresenter;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.fragments.settingsFragments.AllAnalSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.CalendarSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.ConverterSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.DividendsSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.FundAnalSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.HolidaysSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.HomeSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.NotificationsSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.TechAnalSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.VideoAnalSettingsFragment;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.MetaTraderServerInteractor;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.MetaTraderServerPresenter;
import com.wellelia.main.code.fragments.settingsFragments.utils.metaTraderServerFragment.MetaTraderServerView;
import com.wellelia.main.code.interfaces.ISettingsHomeCallback;

/**
 * Hosts the settings screens, opening the one selected by the "target" extra
 */

public class SettingsActivity extends BaseActivity implements ISettingsHomeCallback {

    /**
     * These are the values that showSettingsFragment and the "target" extra accept. A value
     * without its own case opens the home fragment.
     */
    public final static int INDEX_HOME = 0;
    public final static int INDEX_ALL_ANAL = 1;
    public final static int INDEX_TECH_ANAL = 2;
    public final static int INDEX_FUND_ANAL = 3;
    public final static int INDEX_VIDEO_ANAL = 4;
    public final static int INDEX_CALENDAR = 5;
    public final static int INDEX_HOLIDAYS = 6;
    public final static int INDEX_CONVERTER = 7;
    public final static int INDEX_DIVIDENDS = 8;
    public final static int INDEX_NOTIFICATIONS = 9;
    public final static int INDEX_META_TRADER = 10;

    /**
     * Set once by readTargetExtra during onCreate.
     */
    private int initialTarget;

    /**
     * For example, requesting INDEX_CALENDAR a second time finds the tagged fragment and adds
     * nothing.
     */
    private void showSettingsFragment(int target) {
        switch(target) {
            // The default branch handles INDEX_HOME and any other value, for example 42.
            default: {
                HomeSettingsFragment homeSettingsFragment = (HomeSettingsFragment)getSupportFragmentManager().findFragmentByTag("HomeSettingsFragment");

                if (homeSettingsFragment == null) {
                    homeSettingsFragment = new HomeSettingsFragment();
                    castSettingsFragment(homeSettingsFragment, "HomeSettingsFragment");
                }

                // The callback is set on both new and found instances, so a home fragment restored
                // by the FragmentManager still reports selections back here.
                homeSettingsFragment.setCallback(this);
                break;
            }

            case INDEX_ALL_ANAL:
                if ((AllAnalSettingsFragment)getSupportFragmentManager().findFragmentByTag("AllAnalSettingsFragment") == null) {
                    castSettingsFragment(new AllAnalSettingsFragment(), "AllAnalSettingsFragment");
                }
                break;

            case INDEX_TECH_ANAL:
                if ((TechAnalSettingsFragment)getSupportFragmentManager().findFragmentByTag("TechAnalSettingsFragment") == null) {
                    castSettingsFragment(new TechAnalSettingsFragment(), "TechAnalSettingsFragment");
                }
                break;

            case INDEX_FUND_ANAL:
                if ((FundAnalSettingsFragment)getSupportFragmentManager().findFragmentByTag("FundAnalSettingsFragment") == null) {
                    castSettingsFragment(new FundAnalSettingsFragment(), "FundAnalSettingsFragment");
                }
                break;

            case INDEX_VIDEO_ANAL:
                if ((VideoAnalSettingsFragment)getSupportFragmentManager().findFragmentByTag("VideoAnalSettingsFragment") == null) {
                    castSettingsFragment(new VideoAnalSettingsFragment(), "VideoAnalSettingsFragment");
                }
                break;

            case INDEX_CALENDAR:
                if ((CalendarSettingsFragment)getSupportFragmentManager().findFragmentByTag("CalendarSettingsFragment") == null) {
                    castSettingsFragment(new CalendarSettingsFragment(), "CalendarSettingsFragment");
                }
                break;

            case INDEX_HOLIDAYS:
                if ((HolidaysSettingsFragment)getSupportFragmentManager().findFragmentByTag("HolidaysSettingsFragment") == null) {
                    castSettingsFragment(new HolidaysSettingsFragment(), "HolidaysSettingsFragment");
                }
                break;

            case INDEX_CONVERTER:
                if ((ConverterSettingsFragment)getSupportFragmentManager().findFragmentByTag("ConverterSettingsFragment") == null) {
                    castSettingsFragment(new ConverterSettingsFragment(), "ConverterSettingsFragment");
                }
                break;

            case INDEX_DIVIDENDS:
                if ((DividendsSettingsFragment)getSupportFragmentManager().findFragmentByTag("DividendsSettingsFragment") == null) {
                    castSettingsFragment(new DividendsSettingsFragment(), "DividendsSettingsFragment");
                }
                break;

            case INDEX_NOTIFICATIONS:
                if ((NotificationsSettingsFragment)getSupportFragmentManager().findFragmentByTag("NotificationsSettingsFragment") == null) {
                    castSettingsFragment(new NotificationsSettingsFragment(), "NotificationsSettingsFragment");
                }
                break;

            case INDEX_META_TRADER:
                // Reuses the tagged fragment if there is one, otherwise creates a new view.
                MetaTraderServerView metaTraderServerView = getSupportFragmentManager().findFragmentByTag("MetaTraderServerFragment") != null
                        ? (MetaTraderServerView)getSupportFragmentManager().findFragmentByTag("MetaTraderServerFragment")
                        : new MetaTraderServerView();

                // Wiring runs only for a view that is not yet initialized. The presenter gets the
                // view and interactor, the interactor outputs back to the presenter, and the view
                // gets the presenter plus any intent extras.
                if (metaTraderServerView != null && !metaTraderServerView.isInit()) {
                    MetaTraderServerPresenter presenter = new MetaTraderServerPresenter();
                    MetaTraderServerInteractor interactor = new MetaTraderServerInteractor();

                    presenter.setView(metaTraderServerView);
                    presenter.setInteractor(interactor);
                    interactor.setOutput(presenter);

                    metaTraderServerView.setPresenter(presenter);
                    if (getIntent().getExtras() != null) metaTraderServerView.setInputData(getIntent().getExtras());
                }

                // Adds the view only once isInit is true and it is not attached yet. It uses the
                // same animation, replace and back-stack steps as castSettingsFragment.
                if (metaTraderServerView != null && metaTraderServerView.isInit() && !metaTraderServerView.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
                    }

                    transaction.replace(R.id.contentBox, metaTraderServerView, "MetaTraderServerFragment");
                    transaction.addToBackStack("setting");
                    transaction.commit();
                }

                break;
        }
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * A count of 1 means only the first fragment is on the stack, and popping it would leave
     * contentBox empty, so the activity finishes. Example: home then tech gives 2 entries, so the
     * first back returns to home and the second finishes.
     */
    private void navigateBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    private void readTargetExtra() {
        Bundle extras = getIntent().getExtras();
        // If there are no extras or no "target" key, the target falls back to INDEX_HOME.
        this.initialTarget = extras != null && extras.containsKey("target") ? extras.getInt("target") : INDEX_HOME;
    }

    private void applyInitialTarget() {
        showSettingsFragment(initialTarget);
    }

    /**
     * Skips fragments that are already added. Slide animations are set only when the back stack is
     * non-empty, so the first fragment appears without sliding. replace swaps out whatever
     * contentBox holds, and addToBackStack lets navigateBack undo it.
     */
    public void castSettingsFragment(PreferenceFragmentCompat fragment, String instanceTag) {
        if (!fragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                transaction.setCustomAnimations(R.anim.slide_in, R.anim.slide_out, R.anim.back_slide_in, R.anim.back_slide_out);
            }

            transaction.replace(R.id.contentBox, fragment, instanceTag );

            transaction.addToBackStack("setting");
            transaction.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so the layout inflates with SettingsTheme.
        setTheme(R.style.SettingsTheme);
        setContentView(R.layout.activity_settings_layout);

        setupToolbar();

        // The extra must be read before applyInitialTarget uses initialTarget.
        readTargetExtra();
        applyInitialTarget();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
            // Up is consumed here and behaves the same as back.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back follows the same pop-or-finish rule as the toolbar up arrow.
        navigateBack();
    }

    @Override
    public void onCallSettingsFragment(int target) {
        // The home fragment passes one of the INDEX_ constants here, and it goes through the same
        // tag lookup as the initial target.
        showSettingsFragment(target);
    }
}
