/*
 * Base activity that keeps one tracked dialog, a lazily created CompositeDisposable and a
 * two-press exit flag. It also offers fragment lookup by tag substring, plus status bar and
 * toolbar helpers. When a subclass enables the listener, each onResume compares the language and
 * timezone this activity last saw with Helper's current values, and queues one dialog per change.
 * Confirming a dialog resets the app setting, starts a new data version and calls requiredUpdate.
 * The remembered values survive recreation through onSaveInstanceState and onCreate. onDestroy
 * cancels dialogs and disposes every subscription.
 */
package com.wellelia.main.code.base;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellelia.main.R;
import com.wellelia.main.activity.SettingsActivity;
import com.wellelia.main.architecture.BaseViewFragment;
import com.wellelia.main.code.interfaces.ISimpleMessageDialog;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.managers.Helper;
import com.wellelia.main.code.managers.NotificationsSubscribeManager;
import com.wellelia.main.code.utils.DataVersionControl;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.utils.TimezoneUtilities;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Language and timezone last seen by this activity; checkLanguageTimezoneChanges compares them
     * with Helper's current values and overwrites them when they differ.
     */
    private String language = Helper.getLanguage();
    private String timezone = Helper.getTimezone();
    private Dialog dialog;
    /**
     * True for two seconds after the first back press in twoStepsExitEvent.
     */
    private boolean exitPending = false;
    /**
     * Created lazily by getDisposables; after onDestroy disposes it, it is not recreated, so
     * RxJava disposes anything added later at once.
     */
    private CompositeDisposable disposables;

    private boolean languageTimezoneListenerEnabled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved values replace the field initialisers, so a change made while the activity was
        // recreated is still detected against the value known before.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            if (savedInstanceState.containsKey("_languageChangeListener"))
                language = savedInstanceState.getString("_languageChangeListener");
            if (savedInstanceState.containsKey("_timezoneChangeListener"))
                timezone = savedInstanceState.getString("_timezoneChangeListener");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The shared AlertsManager dialog is cancelled as well as the activity's own one, so
        // neither outlives the window.
        if (AlertsManager.getDialog() != null && AlertsManager.getDialog().isShowing())
            AlertsManager.getDialog().cancel();

        if (dialog != null && dialog.isShowing())
            dialog.cancel();

        destroyDisposables();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs once per resume on the io scheduler and then completes; any list it emits
        // is delivered on the main thread and turned into dialogs one second later.
        if (languageTimezoneListenerEnabled) {
            getDisposables().add(observeLanguageTimezoneChanges()
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::scheduleChangeNotificationDelayed, FileLogManager::e));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save the last known language and timezone
        savedInstanceState.putString("_languageChangeListener", language);
        savedInstanceState.putString("_timezoneChangeListener", timezone);

    }

    /**
     * target is passed as the int extra named "target" for SettingsActivity to read.
     */
    protected void openSettings(int target) {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("target", target);
        startActivity(intent);
    }

    public void initSingleActivityBackIcon(int toolbarId) {
        //is task root - the only running activity
        if (isTaskRoot()) {
            Toolbar toolbar = findViewById(toolbarId);

            if (toolbar != null)
                toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_close));
        }
    }

    public void setStatusBarColor(int color) {
        // Below Lollipop the call does nothing; on newer versions the system bar background flag
        // must be set and translucent status cleared for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Shows the given dialog, dismissing the previously shown one
     *
     * @param dialog dialog to show
     * @return the shown dialog, or null if it is null or could not be shown
     */
    public Dialog showDialog(Dialog dialog) {
        // A null argument returns null and leaves the current dialog showing.
        if (dialog != null) {
            try {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
            } catch (Exception ex) {
                FileLogManager.e(ex);
            }

            // If show throws, the field still references the new dialog, so the next call
            // dismisses it.
            try {
                this.dialog = dialog;
                if (this.dialog.getWindow() != null)
                    this.dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);

                this.dialog.setCanceledOnTouchOutside(true);
                this.dialog.show();

                return this.dialog;
            } catch (Exception ex) {
                FileLogManager.e(ex);
            }
        }
        return null;
    }

    public void twoStepsExitEvent() {
        // A second press within two seconds calls AppCompatActivity's back handling directly,
        // which avoids recursing into a subclass's onBackPressed that calls this method.
        if (exitPending) {
            super.onBackPressed(); //finish, close app
        } else {
            exitPending = true;
            Toast.makeText(this, getResources().getString(R.string.click_back_again_to_exit), Toast.LENGTH_SHORT).show();

            // Resets exitPending to false after 2000 ms; e.g. presses at 0 s and 1.5 s exit, while
            // presses at 0 s and 2.5 s show the toast twice.
            getDisposables().add(Single.just(false)
                    .delay(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setExitPending, FileLogManager::e));
        }
    }

    /**
     * Declared throws Exception only to match the RxJava Consumer used as the subscriber.
     */
    private void setExitPending(Boolean state) throws Exception {
        exitPending = state;
    }

    /**
     * Matching is a case-insensitive substring test on the tag, keeping the fragment manager's
     * order. Untagged fragments never match, an empty tagPart matches every tagged fragment, and a
     * null tagPart throws.
     */
    private List<Fragment> findFragmentsByTagPart(String tagPart) {
        List<Fragment> fragments = new ArrayList<>();
        FragmentManager manager = this.getSupportFragmentManager();
        if (manager != null && manager.getFragments().size() != 0) {
            for (int i = 0; i < manager.getFragments().size(); i++) {
                if (manager.getFragments().get(i) != null
                        && manager.getFragments().get(i).getTag() != null
                        && manager.getFragments().get(i).getTag().toLowerCase().contains(tagPart.toLowerCase()))
                    fragments.add(manager.getFragments().get(i));
            }
        }
        return fragments;
    }

    /**
     * return found fragments count by tag
     *
     * @param tag - all fragments what tags contains tag text
     */
    public int findFragmentsCountByTagPart(String tag) {
        return findFragmentsByTagPart(tag).size();
    }

    /**
     * removes the last fragment whose tag contains the given text
     *
     * @param max                 - the fragment is removed only if more than this many fragments match
     * @param fragmentTagNamePart - text contained in the fragment tags
     * @return true if a fragment was removed
     */
    public boolean popBackTagNameStack(int max, String fragmentTagNamePart) {
        FragmentManager manager = this.getSupportFragmentManager();

        if (manager != null && manager.getFragments().size() != 0) {
            List<Fragment> found = findFragmentsByTagPart(fragmentTagNamePart);
            // E.g. with max 1 and three matching fragments, the third is removed and true
            // returned; with one match nothing changes and false is returned.
            if (found.size() > max) {
                Fragment fragment = found.get(found.size() - 1);
                FragmentTransaction fragmentTransaction = manager.beginTransaction();

                // Only a BaseViewFragment can supply a back animation; other fragments are removed
                // without custom animation.
                if (fragment instanceof BaseViewFragment) {
                    BaseViewFragment baseViewFragment = (BaseViewFragment) fragment;

                    if (baseViewFragment.getFragmentBackAnimation() != null) {
                        fragmentTransaction.setCustomAnimations(baseViewFragment.getFragmentBackAnimation().getEnter(),
                                baseViewFragment.getFragmentBackAnimation().getExit());
                    }
                }

                fragmentTransaction.remove(found.get(found.size() - 1));
                // commit schedules the removal asynchronously, so the fragment is still listed
                // until the transaction runs.
                fragmentTransaction.commit();
                return true;
            }
        }
        return false;
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    public void destroyDisposables() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Takes effect at the next onResume, so a subclass sets it before or during onCreate.
     */
    public void enableOnLanguageTimezoneChangedListener(boolean enable) {
        languageTimezoneListenerEnabled = enable;
    }

    private Observable<List<Integer>> observeLanguageTimezoneChanges()
    {
        return Observable.create(emitter -> {
            checkLanguageTimezoneChanges(emitter);
        });
    }

    /**
     * A null or empty list ends the chain; otherwise showChangeDialog runs on the main thread
     * after delay milliseconds.
     */
    private void scheduleChangeNotification(List<Integer> params, int delay)
    {
        if(params != null && params.size() > 0)
            getDisposables().add(Single.just(true).delay(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(changesReadyFlag -> showChangeDialog(params, changesReadyFlag)));
    }

    private void scheduleChangeNotificationDelayed(List<Integer> params) throws Exception {
        scheduleChangeNotification(params, 1000);
    }

    private void rescheduleLanguageChange(List<Integer> params)
    {
        scheduleChangeNotification(params, 250);
    }

    private void rescheduleTimezoneChange(List<Integer> params)
    {
        scheduleChangeNotification(params, 250);
    }

    // Emits 0 for a changed language and 1 for a changed timezone
    private void checkLanguageTimezoneChanges(ObservableEmitter emitter) throws Exception {
        List<Integer> result = new ArrayList<>();

        // A change is reported only when the new device value also differs from the app's setting
        // in LangUtilities or TimezoneUtilities. The remembered value is updated either way, so
        // each device change is seen once.
        if(!Helper.getLanguage().equals(language))
        {
            language = Helper.getLanguage();

            if(!LangUtilities.getLang().equals(language))
                result.add(0);
        }

        if(!Helper.getTimezone().equals(timezone))
        {
            timezone = Helper.getTimezone();

            if(!TimezoneUtilities.getTimezone().equals(timezone))
                result.add(1);
        }

        // Nothing is emitted when neither value changed; the stream still completes.
        if(result.size() > 0)
            emitter.onNext(result);

        emitter.onComplete();
    }

    private void showChangeDialog(List<Integer> params, Boolean changesReadyFlag) throws Exception {
        // Each dialog handles only the first entry: 1 means timezone, anything else means
        // language. The entry is removed and the rest are passed to the callback given to
        // AlertsManager, which reschedules them after 250 ms. E.g. [0, 1] shows the language
        // dialog, then [1] the timezone dialog, then [] stops.
        if(params.get(0) == 1)
        {
            params.remove(0);
            showDialog(AlertsManager.createSimpleMessageDialog(this, null, getString(R.string.system_time_has_been_changed), new ISimpleMessageDialog() {
                @Override
                public void onOkClick() {
                    TimezoneUtilities.resetTimezone();
                    DataVersionControl.getInstance().newDataVersion();
                    requiredUpdate();
                }

                @Override
                public void onCancelClick() {
                }
            }, () -> rescheduleTimezoneChange(params)));
        }
        else
        {
            params.remove(0);
            showDialog(AlertsManager.createSimpleMessageDialog(this, null, getString(R.string.system_language_has_been_changed), new ISimpleMessageDialog() {
                @Override
                public void onOkClick() {
                    // initUnsubscribe must read the language before resetLang changes it, and
                    // initSubscriptions after, so notification subscriptions move from the old
                    // language to the new one.
                    NotificationsSubscribeManager.initUnsubscribe(LangUtilities.getLang());
                    LangUtilities.resetLang();
                    NotificationsSubscribeManager.initSubscriptions(LangUtilities.getLang());
                    DataVersionControl.getInstance().newDataVersion();
                    requiredUpdate();
                }

                @Override
                public void onCancelClick() {
                }
            }, () -> rescheduleLanguageChange(params)));
        }
    }

    /**
     * Hook called after the user confirms a language or timezone change; the base version does
     * nothing.
     */
    public void requiredUpdate()
    {
        // override this method
    }
}
