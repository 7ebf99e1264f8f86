/*
 * Base fragment that holds a presenter of type P and forwards each lifecycle, animation and tab
 * event to it whenever it is a BasePresenter. It also works on the host activity's fragment
 * manager by tag: it pops the newest match or removes every match, and when one fragment is
 * removed alone it uses that fragment's stored back animation. Status and navigation bar colors
 * and the back animation are saved to and restored from instance state. It keeps one shown dialog
 * and owns a lazily created CompositeDisposable used for timed click locks. Methods that touch the
 * activity first check activityStillExist and do nothing once it is gone or finishing.
 */
package com.wellelia.main.architecture;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.wellelia.main.R;
import com.wellelia.main.code.base.BaseActivity;
import com.wellelia.main.code.interfaces.IPullActionToActiveFragment;
import com.wellelia.main.code.managers.FileLogManager;
import com.wellelia.main.code.objects.FragmentBackAnimation;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseViewFragment<P> extends Fragment implements IBaseView<P> {

    /**
     * Bundle keys for the saved bar colors and back animation; onSaveInstanceState writes them and
     * restoreState reads them.
     */
    private static final String StatusBarColorInstanceState = "StatusBarColorInstanceState";

    private static final String NavigationBarColorInstanceState = "NavigationBarColorInstanceState";
    private static final String backAnimationEnter = "backAnimationEnter";

    private static final String backAnimationExit = "backAnimationExit";

    /**
     * The single dialog this fragment tracks: showDialog dismisses the previous one before
     * replacing it, and onDestroyView cancels it if it is still showing.
     */
    private Dialog dialog = null;

    /**
     * Created on first use by getDisposables; setClickLock adds its timers here, so
     * destroyDisposables also cancels pending click re-enables.
     */
    private CompositeDisposable disposables;

    private P presenter;

    /**
     * Last orientation reported to onChangeOrientation; 0 equals
     * Configuration.ORIENTATION_UNDEFINED, so the first onResume after view creation always
     * reports the real orientation.
     */
    private int orientation = 0;
    /**
     * Set by onTabSelected and cleared by onTabUnselected; together with tabScrolled it decides
     * when onTabSelectedAndScrolled fires.
     */
    private boolean tabSelected;

    /**
     * Only onTabPageScrolled changes this flag, and it only sets it to true.
     */
    private boolean tabScrolled;

    /**
     * 0 means nothing is saved: saveStatusBarColor captures the color only while this is 0, and
     * onSaveInstanceState skips it, so a window color of exactly 0 counts as unsaved.
     */
    private int statusBarColor = 0;

    private int navigationBarColor = 0;

    /**
     * Timer for showAutoCloseDialog; each call clears the old one's pending callbacks before
     * creating a new one.
     */
    private Handler handler;

    /**
     * Animation that another fragment applies when it removes this one through popBackTagNameStack
     * or popFragments; it survives recreation through instance state.
     */
    private FragmentBackAnimation fragmentBackAnimation = null;

    /**
     * Calls setVisibility only when the value differs from the current one.
     */
    public void applyVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public void destroyDisposables() {
        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }
    }

    /**
     * Uses the same case-insensitive substring match on tags as findFragmentsByTagPart.
     */
    public int findFragmentsCountByTagPart(String tagPart) {
        return findFragmentsByTagPart(tagPart).size();
    }

    /**
     * Removes this fragment in a plain transaction that adds nothing to the back stack.
     */
    public void finishFragment(){
        if (!activityStillExist()) return;
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null)
            disposables = new CompositeDisposable();
        return disposables;
    }

    public FragmentBackAnimation getFragmentBackAnimation() {
        return fragmentBackAnimation;
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * Pops only while the back stack holds more than minCount entries. For example, with minCount
     * 1 a stack of 2 pops one entry, but a stack of 1 is left as is.
     */
    public void goBackFragment(int minCount) {
        if (!activityStillExist()) return;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > minCount) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * True once setPresenter has stored a non-null presenter; every forwarding method checks this
     * first.
     */
    public boolean isInit() {
        return getPresenter() != null;
    }

    public boolean isTabScrolled() {
        return tabScrolled;
    }

    public boolean isTabSelected() {
        return tabSelected;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!activityStillExist()) return;

        // Reports only real changes, and stores the new value so that onResume does not report it
        // again.
        if (orientation != newConfig.orientation) {
            orientation = newConfig.orientation;
            onChangeOrientation((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores the saved back animation and bar colors before the presenter's onCreate runs,
        // so the presenter sees them already set.
        restoreState(savedInstanceState);

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onCreate(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {

        // nextAnim 0 means no animation resource: an entering fragment gets onStartAnimationFinish
        // at once, while an exiting one never gets onEndAnimationStart.
        if (nextAnim == 0) {
            if(enter)
                onStartAnimationFinish();
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        // Exit hooks fire when the animation starts, and enter hooks fire when it ends.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!enter) {
                    onEndAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (enter)
                    onStartAnimationFinish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return anim;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting to 0 makes the next onResume report the orientation again to the recreated
        // view.
        orientation = 0;

        // Cancels a dialog still showing so that it does not outlive the view.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onDestroyView();
        }
    }

    /**
     * Called when the exit animation starts.
     */
    public void onEndAnimationStart() {
        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onEndAnimationStart();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!activityStillExist()) return;

        // Catches orientation changes that happened while the fragment was paused, and the first
        // resume after onDestroyView.
        if (orientation != getResources().getConfiguration().orientation) {
            orientation = getResources().getConfiguration().orientation;
            onChangeOrientation((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        }

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onResume();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both keys are written together, and restoreState needs both present to rebuild the
        // animation.
        if (fragmentBackAnimation != null) {
            outState.putInt(backAnimationEnter, fragmentBackAnimation.getEnter());
            outState.putInt(backAnimationExit, fragmentBackAnimation.getExit());
        }

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onSaveInstanceState(outState);
        }

        // Colors are stored only once saved, which matches the 0-means-unsaved rule.
        if (statusBarColor != 0) {
            outState.putInt(StatusBarColorInstanceState, statusBarColor);
        }
        if (navigationBarColor != 0) {
            outState.putInt(NavigationBarColorInstanceState, navigationBarColor);
        }
    }

    /**
     * Called when the enter animation finishes, or right away when there is none.
     */
    public void onStartAnimationFinish() {
        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onStartAnimationFinish();
        }
    }

    public void onTabPageScrolled() {
        // Runs only on the first call, because no shown code ever sets tabScrolled back to false.
        if (tabScrolled) {
            return;
        }
        tabScrolled = true;
        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onTabPageScrolled();
        }
        // The combined event fires from whichever of the two events arrives second. For example,
        // onTabSelected followed by onTabPageScrolled fires it from here. After onTabUnselected
        // and a new onTabSelected, tabScrolled is still true, so onTabSelected fires it again.
        if (isTabScrolled() && isTabSelected()) {
            notifyTabSelectedAndScrolled();
        }
    }

    public void onTabSelected() {
        if (tabSelected) {
            return;
        }
        tabSelected = true;
        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onTabSelected();
        }
        if (isTabScrolled() && isTabSelected()) {
            notifyTabSelectedAndScrolled();
        }
    }

    public void onTabUnselected() {
        if (!tabSelected) {
            return;
        }
        // Clears only the selected flag; tabScrolled stays true.
        tabSelected = false;
        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onTabUnselected();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onViewCreated(view, savedInstanceState);
        }
    }

    /**
     * Removes the last fragment, in getFragments order, whose tag contains tagName, but only when
     * more than minCount fragments match. For example, with tagName "detail", tags "DetailA" and
     * "detailB" and minCount 1, it removes "detailB". Returns true only when it commits a removal.
     */
    public boolean popBackTagNameStack(int minCount, String tagName) {

        if (!activityStillExist()) return false;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (fragmentManager != null && fragmentManager.getFragments().size() != 0) {

            List<Fragment> findFragmentList = findFragmentsByTagPart(tagName);

            if (findFragmentList.size() > minCount) {
                Fragment fragment = findFragmentList.get(findFragmentList.size() - 1);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Uses the removed fragment's own back animation; fragments that are not
                // BaseViewFragment are removed without custom animations.
                if(fragment instanceof BaseViewFragment){
                    BaseViewFragment fg = (BaseViewFragment) fragment;

                    if (fg.getFragmentBackAnimation() != null) {
                        fragmentTransaction.setCustomAnimations(fg.getFragmentBackAnimation().getEnter(), fg.getFragmentBackAnimation().getExit());
                    }
                }


                fragmentTransaction.remove(findFragmentList.get(findFragmentList.size() - 1));
                fragmentTransaction.commit();
                return true;
            }
        }
        return false;
    }

    public boolean popKillTagNameStack(String tagName) {
        // Removes every fragment whose tag contains tagName, ignoring case.
        List<Fragment> fragments = findFragmentsByTagPart(tagName);
        return popFragments(fragments);
    }

    public boolean popKillTagsArray(String tagName[]) {
        // Matches whole tags ignoring case, unlike the substring match in popKillTagNameStack.
        List<Fragment> fragments = findFragmentsByTags(tagName);
        return popFragments(fragments);
    }

    /**
     * Runs the callback separately for each tag whose fragment is currently active; a null or
     * empty array does nothing.
     */
    public void pullActionToActiveFragment(String[] tags, IPullActionToActiveFragment frg) {
        if (tags != null && tags.length > 0) {
            for (int i = 0; i < tags.length; i++) {
                pullActionToActiveFragment(tags[i], frg);
            }
        }
    }

    /**
     * Writes back the saved color, which is 0 if saveNavigationBarColor never captured one.
     */
    public void restoreNavigationBarColor() {
        if (!activityStillExist()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window w = BaseViewFragment.this.getActivity().getWindow();
                if (w == null) return;
                w.setNavigationBarColor(navigationBarColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void restoreStatusBarColor() {
        if (!activityStillExist()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = BaseViewFragment.this.getActivity().getWindow();
            if (w == null) return;
            // The window draws a status bar color only when it draws the system bar backgrounds
            // and the status bar is not translucent, so both flags are set before the color.
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(statusBarColor);
        }
    }

    public void saveNavigationBarColor() {
        if (!activityStillExist()) return;

        // Captures only while nothing is saved, so the first call keeps the original color and
        // later calls cannot overwrite it with one that was changed in between.
        if (navigationBarColor == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window w = BaseViewFragment.this.getActivity().getWindow();
                if (w == null) return;
                navigationBarColor = w.getNavigationBarColor();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void saveStatusBarColor() {
        if (!activityStillExist()) return;

        if (statusBarColor == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = BaseViewFragment.this.getActivity().getWindow();
            if (w == null) return;
            statusBarColor = w.getStatusBarColor();
        }
    }

    /**
     * The map step makes the view unclickable at once when subscribed, and after timeLock
     * milliseconds on the main thread it emits TRUE into setClickable; errors are logged. Because
     * the subscription is kept in disposables, destroyDisposables before the delay ends leaves the
     * view unclickable.
     */
    public void setClickLock(View view, int timeLock) {
        getDisposables().add(Single.just(Boolean.TRUE).map(new FragmentClickLock(view)).delay(timeLock, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(view::setClickable, FileLogManager::e));
    }

    public boolean activityStillExist() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public void setFragmentBackAnimation(FragmentBackAnimation fragmentBackAnimation) {
        this.fragmentBackAnimation = fragmentBackAnimation;
    }

    /**
     * color is a color resource id resolved through ContextCompat, while restoreNavigationBarColor
     * takes an already resolved color value.
     */
    public void setNavigationBarColor(int color) {
        if (!activityStillExist()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window w = BaseViewFragment.this.getActivity().getWindow();
                if (w == null) return;
                w.setNavigationBarColor(ContextCompat.getColor(getActivity(), color));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    /**
     * Takes a color resource id and sets the same window flags as restoreStatusBarColor.
     */
    public void setStatusBarColor(int color) {
        if (!activityStillExist()) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = BaseViewFragment.this.getActivity().getWindow();
            if (w == null) return;
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(ContextCompat.getColor(getActivity(), color));
        }
    }

    /**
     * title is a string resource; it is applied only when the host is a BaseActivity that has a
     * support action bar.
     */
    protected void setTitle(int title) {
        if (!activityStillExist()) return;

        if (getActivity() instanceof BaseActivity
                && ((BaseActivity) getActivity()).getSupportActionBar() != null) {
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(title));
        }
    }

    public void showAutoCloseDialog(Dialog dialog, int millis) {
        showDialog(dialog);

        // Clears the earlier timer so that it cannot close this newer dialog early; the timer
        // closes whichever dialog is current when it fires.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = new Handler();

        handler.postDelayed(() -> {
            dismissDialog();
        }, millis);
    }

    /**
     * Returns the dialog that was shown, or null when the argument is null or showing throws. The
     * previous dialog is dismissed first, and a failure there is logged without stopping the new
     * one.
     */
    public Dialog showDialog(Dialog mDialog) {
        if (mDialog == null) return null;

        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            FileLogManager.e(e);
        }

        try {
            dialog = mDialog;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            return dialog;
        } catch (Exception e) {
            FileLogManager.e(e);
        }
        return null;
    }

    public void pullActionToActiveFragment(String tag, IPullActionToActiveFragment frg) {
        if (!activityStillExist() || getActivity().getSupportFragmentManager() == null) return;

        // The fragment with this tag must be a BaseViewFragment, otherwise the cast throws. The
        // callback runs only when that fragment has a presenter, is added and is visible.
        BaseViewFragment fmg = (BaseViewFragment<?>) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (fmg == null) return;
        if (!fmg.isInit() || !fmg.isAdded() || !fmg.isVisible()) {
            return;
        }
        frg.onActiveAvailable(fmg);
    }

    /**
     * Case-insensitive substring match that keeps the order of getFragments. An empty tag matches
     * every fragment that has a tag.
     */
    private List<Fragment> findFragmentsByTagPart(String tag) {
        List<Fragment> result = new ArrayList<>();

        if (!activityStillExist()) return result;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (fragmentManager != null && fragmentManager.getFragments().size() != 0) {
            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                if (fragmentManager.getFragments().get(i) != null && fragmentManager.getFragments().get(i).getTag() != null && fragmentManager.getFragments().get(i).getTag().toLowerCase().contains(tag.toLowerCase())) {
                    result.add(fragmentManager.getFragments().get(i));
                }
            }
        }
        return result;
    }

    /**
     * Results are grouped by tagList order, then by fragment order, so a tag listed twice adds its
     * fragments twice.
     */
    private List<Fragment> findFragmentsByTags(String[] tagList) {
        List<Fragment> result = new ArrayList<>();

        if (!activityStillExist()) return result;
        if (tagList == null || tagList.length == 0) return result;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (fragmentManager != null && fragmentManager.getFragments().size() != 0) {
            for (int k = 0; k < tagList.length; k++) {
                String tag = tagList[k];
                for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                    if (fragmentManager.getFragments().get(i) != null && fragmentManager.getFragments().get(i).getTag() != null && fragmentManager.getFragments().get(i).getTag().equalsIgnoreCase(tag)) {
                        result.add(fragmentManager.getFragments().get(i));
                    }
                }
            }
        }
        return result;
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            // Keeps a back animation already set through setFragmentBackAnimation before onCreate
            // instead of overwriting it.
            if (fragmentBackAnimation == null && savedInstanceState.containsKey(backAnimationEnter) && savedInstanceState.containsKey(backAnimationExit)) {
                fragmentBackAnimation = new FragmentBackAnimation(savedInstanceState.getInt(backAnimationEnter), savedInstanceState.getInt(backAnimationExit));
            }

            if (savedInstanceState.containsKey(StatusBarColorInstanceState)) {
                statusBarColor = savedInstanceState.getInt(StatusBarColorInstanceState);
            }

            if (savedInstanceState.containsKey(NavigationBarColorInstanceState)) {
                navigationBarColor = savedInstanceState.getInt(NavigationBarColorInstanceState);
            }
        }
    }

    /**
     * A single fragment is removed with its own back animation; two or more are removed in one
     * transaction without custom animations. It returns false when nothing matched or the manager
     * holds no fragments.
     */
    private boolean popFragments(List<Fragment> fragments) {

        if (!activityStillExist()) return false;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        if (fragmentManager != null && fragmentManager.getFragments().size() != 0) {
            if (fragments.size() == 0) {
                return false;
            } else if (fragments.size() == 1) {

                Fragment fragment = fragments.get(fragments.size() - 1);

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                if(fragment instanceof BaseViewFragment){
                    BaseViewFragment fg = (BaseViewFragment) fragment;
                    if (fg.getFragmentBackAnimation() != null) {
                        fragmentTransaction.setCustomAnimations(fg.getFragmentBackAnimation().getEnter(), fg.getFragmentBackAnimation().getExit());
                    }
                }

                fragmentTransaction.remove(fragments.get(fragments.size() - 1));
                fragmentTransaction.commit();
                return true;
            } else {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                for(int i=0; i < fragments.size(); i++){
                    fragmentTransaction.remove(fragments.get(i));
                }

                fragmentTransaction.commit();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Failures while dismissing are logged, not thrown, because this can run from the delayed
     * auto-close callback.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            FileLogManager.e(e);
        }
    }

    private void notifyTabSelectedAndScrolled() {
        if (isInit() && getPresenter() instanceof BasePresenter) {
            ((BasePresenter) getPresenter()).onTabSelectedAndScrolled();
        }
    }

    /**
     * Hook for subclasses; the default returns false.
     */
    public boolean onBackPressed(){
        return false;
    }

    public void onTabTitleClick(){

    }

    public void onBeforeDestroy(){

    }

    public void onNavigationButtonClick(){

    }

    /**
     * Hook called from onResume and onConfigurationChanged with true for landscape.
     */
    public void onChangeOrientation(boolean isLandscape) {

    }

    public void toolbarUpdate() {

    }
}
