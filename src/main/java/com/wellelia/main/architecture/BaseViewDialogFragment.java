/*
 * Base DialogFragment for views in the presenter pattern. It keeps a presenter of type P and
 * forwards each Android lifecycle callback and tab event to it once the presenter is set, as long
 * as it extends BasePresenter. It also tracks orientation changes and owns a single Dialog shown
 * through showDialog. It saves and restores the activity's status and navigation bar colours, and
 * removes fragments from the activity's support FragmentManager by tag. Most methods first check
 * activityStillExist, so calls made after the activity is gone or finishing return early.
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

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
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

public abstract class BaseViewDialogFragment<P> extends DialogFragment implements IBaseView<P> {

    /**
     * Created on first use by getDisposables. BasePresenter.onDestroy disposes view subscriptions
     * only for BaseViewFragment views, and this class never calls destroyDisposables itself.
     */
    private CompositeDisposable disposables;
    /**
     * The one dialog currently shown through showDialog; showing another dismisses this one first.
     */
    private Dialog dialog;
    private FragmentBackAnimation fragmentBackAnimation;
    /**
     * Timer for showAutoCloseDialog; replaced on every call after its pending callbacks are
     * removed.
     */
    private Handler handler;
    /**
     * Last orientation reported to onChangeOrientation. UNDEFINED means nothing has been reported
     * yet, so the next onResume reports the current orientation.
     */
    private int orientation;
    /**
     * Saved bar colours, where 0 means not saved yet; this is why the save methods capture a
     * colour only while the field is 0.
     */
    private int navigationBarColor;
    private int statusBarColor;
    private P presenter;
    /**
     * Set by the tab callbacks; within this class tabScrolled is only ever set to true.
     */
    private boolean tabScrolled;
    private boolean tabSelected;

    public BaseViewDialogFragment() {
        orientation = Configuration.ORIENTATION_UNDEFINED;
        statusBarColor = 0;
        navigationBarColor = 0;
        fragmentBackAnimation = null;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onChangeOrientation(boolean isLandscape) {

    }

    /**
     * Matches tags case-insensitively as substrings, in the order getFragments returns them. For
     * example, ref "Detail" collects fragments tagged "userdetail" and "DETAIL_2" and skips
     * untagged ones. Returns an empty list when the activity is gone or holds no fragments.
     */
    private List<Fragment> findFragmentsContainingTag(String ref) {
        List<Fragment> killFragments = new ArrayList<>();

        if (!activityStillExist()) {
            return killFragments;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null || fragmentManager.getFragments().size() == 0) {
            return killFragments;
        }
        for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
            if (fragmentManager.getFragments().get(i) != null) {
                if (fragmentManager.getFragments().get(i).getTag() != null) {
                    if (fragmentManager.getFragments().get(i).getTag().toLowerCase().contains(ref.toLowerCase()))
                        killFragments.add(fragmentManager.getFragments().get(i));
                }
            }
        }

        return killFragments;
    }

    /**
     * Matches tags exactly but ignoring case, once for each entry of list in array order, so the
     * results are grouped by the order of the tags given. A null or empty array yields an empty
     * list.
     */
    private List<Fragment> findFragmentsByTags(String[] list) {
        List<Fragment> killFragments = new ArrayList<>();

        if (!activityStillExist()) {
            return killFragments;
        }

        if (list == null || list.length == 0) {
            return killFragments;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null || fragmentManager.getFragments().size() == 0) {
            return killFragments;
        }

        for (int x = 0; x < list.length; x++) {
            String ref = list[x];

            for (int i = 0; i < fragmentManager.getFragments().size(); i++) {
                if (fragmentManager.getFragments().get(i) != null) {
                    if (fragmentManager.getFragments().get(i).getTag() != null) {
                        if (fragmentManager.getFragments().get(i).getTag().equalsIgnoreCase(ref))
                            killFragments.add(fragmentManager.getFragments().get(i));
                    }
                }
            }
        }

        return killFragments;
    }

    /**
     * Removes the given fragments in one committed transaction and returns whether a removal was
     * issued. commit() only schedules the work, so the fragments are still attached when this
     * returns true.
     */
    private boolean removeFragments(List<Fragment> list) {

        if (!activityStillExist()) {
            return false;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null || fragmentManager.getFragments().size() == 0) {
            return false;
        }
        if (list.size() == 0) {
            return false;
        }
        // A single fragment gets its BaseViewFragment back animation if it has one. With two or
        // more fragments, no custom animation is set.
        if (list.size() == 1) {
            Fragment frag = list.get(list.size() - 1);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (frag instanceof BaseViewFragment) {
                BaseViewFragment fragBase = (BaseViewFragment) frag;
                if (fragBase.getFragmentBackAnimation() != null) {
                    fragmentTransaction.setCustomAnimations(fragBase.getFragmentBackAnimation().getEnter(), fragBase.getFragmentBackAnimation().getExit());
                }
            }

            fragmentTransaction.remove(list.get(list.size() - 1));
            fragmentTransaction.commit();

        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                fragmentTransaction.remove(list.get(i));
            }
            fragmentTransaction.commit();
        }

        return true;
    }

    /**
     * Called by the auto-close timer. It dismisses whichever dialog is current when the timer
     * fires, and logs any exception from dismiss instead of throwing it.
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

    /**
     * Reached from onTabSelected and onTabPageScrolled once both tab flags are true.
     */
    private void notifyTabSelectedAndScrolled() {
        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onTabSelectedAndScrolled();
            }
        }
    }

    /**
     * False when the fragment has no activity or the activity is finishing. This is the guard used
     * before almost every activity access here.
     */
    public boolean activityStillExist() {
        if (getActivity() == null) {
            return (false);
        } else if (getActivity().isFinishing()) {
            return (false);
        } else {
            return (true);
        }
    }

    /**
     * Skips setVisibility when the view already has that visibility.
     */
    public void applyVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public void destroyDisposables() {
        if (disposables != null) {
            if (!disposables.isDisposed()) {
                disposables.dispose();
            }
        }
    }

    /**
     * Counts the fragments whose tag contains ref, ignoring case.
     */
    public int findFragmentsCountByTagPart(String ref) {
        return (findFragmentsContainingTag(ref).size());
    }

    /**
     * Removes this fragment in its own transaction, without a back-stack entry.
     */
    public void finishFragment() {
        if (!activityStillExist()) {
            return;
        }

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
    }

    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        return disposables;
    }

    public FragmentBackAnimation getFragmentBackAnimation() {
        return fragmentBackAnimation;
    }

    public P getPresenter() {
        return presenter;
    }

    /**
     * Pops one back-stack entry only while more than keepCount remain. For example, keepCount 1
     * with 3 entries pops one, and with 1 entry nothing happens. popBackStack is asynchronous, so
     * the count drops after this returns.
     */
    public void goBackFragment(int keepCount) {
        if (!activityStillExist()) {
            return;
        }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > keepCount) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * True once setPresenter has supplied a non-null presenter. Every forwarding callback checks
     * this, so callbacks that arrive before injection are dropped.
     */
    public boolean isInit() {
        return (getPresenter() != null);
    }

    public boolean isTabScrolled() {
        return tabScrolled;
    }

    public boolean isTabSelected() {
        return tabSelected;
    }

    /**
     * Reports only real orientation changes, passing true for landscape. Updating the field first
     * keeps onResume from reporting the same change again.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (!activityStillExist()) {
            return;
        }

        if (orientation != configuration.orientation) {
            orientation = configuration.orientation;
            onChangeOrientation(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super runs first and the presenter hook second, the same order used by every forwarded
        // callback here.
        super.onCreate(savedInstanceState);

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onCreate(savedInstanceState);
            }
        }
    }

    /**
     * After super, BasePresenter.onDestroy disposes the presenter's and the interactor's
     * subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onDestroy();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Reset so that the next onResume reports the orientation again for the recreated view.
        orientation = Configuration.ORIENTATION_UNDEFINED;
        // A showing dialog is cancelled rather than dismissed, so its cancel listener also runs.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onDestroyView();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onPause();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the activity is finishing, the presenter's onResume is skipped as well.
        if (!activityStillExist()) {
            return;
        }

        // Compares against the live configuration, which catches changes made while paused and the
        // first resume after the field was reset to UNDEFINED.
        if (orientation != getResources().getConfiguration().orientation) {
            orientation = getResources().getConfiguration().orientation;
            onChangeOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onResume();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onSaveInstanceState(outState);
            }
        }
    }

    /**
     * The flag is never cleared, so only the first scroll reaches the presenter. For example, a
     * select followed by a scroll calls onTabSelected, then onTabPageScrolled and
     * onTabSelectedAndScrolled.
     */
    public void onTabPageScrolled() {
        if (tabScrolled) {
            return;
        }
        tabScrolled = true;

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onTabPageScrolled();
            }
        }

        if (isTabScrolled() && isTabSelected()) {
            notifyTabSelectedAndScrolled();
        }
    }

    /**
     * Repeat selections are ignored. Because tabScrolled stays true after the first scroll, every
     * later reselection also triggers onTabSelectedAndScrolled.
     */
    public void onTabSelected() {
        if (tabSelected) {
            return;
        }
        tabSelected = true;

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onTabSelected();
            }
        }

        if (isTabScrolled() && isTabSelected()) {
            notifyTabSelectedAndScrolled();
        }
    }

    /**
     * Only a selected tab can be unselected. Clearing the flag lets onTabSelected fire again on
     * the next selection.
     */
    public void onTabUnselected() {
        if (!tabSelected) {
            return;
        }
        tabSelected = false;

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onTabUnselected();
            }
        }
    }

    public void onTabTitleClick() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isInit()) {
            if (getPresenter() instanceof BasePresenter) {
                ((BasePresenter) getPresenter()).onViewCreated(view, savedInstanceState);
            }
        }
    }

    /**
     * Removes only the last fragment whose tag contains ref, and only when more than
     * killMinimalCount match. For example, killMinimalCount 1 with matches [a, b, c] removes c,
     * using its back animation, and returns true. With just [a], nothing is removed and the result
     * is false.
     */
    public boolean popBackTagNameStack(int killMinimalCount, String ref) {
        if (!activityStillExist()) {
            return false;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        if (fragmentManager == null || fragmentManager.getFragments().size() == 0) {
            return false;
        }
        List<Fragment> list = findFragmentsContainingTag(ref);

        if (list.size() > killMinimalCount) {
            Fragment frag = list.get(list.size() - 1);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            if (frag instanceof BaseViewFragment) {
                BaseViewFragment fragBase = (BaseViewFragment) frag;
                if (fragBase.getFragmentBackAnimation() != null) {
                    fragmentTransaction.setCustomAnimations(fragBase.getFragmentBackAnimation().getEnter(), fragBase.getFragmentBackAnimation().getExit());
                }
            }

            fragmentTransaction.remove(list.get(list.size() - 1));
            fragmentTransaction.commit();

            return true;
        }

        return false;
    }

    /**
     * Removes every fragment whose tag contains ref, ignoring case; returns false when none match.
     */
    public boolean popKillTagNameStack(String ref) {
        return removeFragments(findFragmentsContainingTag(ref));
    }

    /**
     * Removes the fragments whose tag equals one of the names, ignoring case; returns false when
     * none match.
     */
    public boolean popKillTagsArray(String[] list) {
        return removeFragments(findFragmentsByTags(list));
    }

    /**
     * Applies the single-tag overload to each ref in order; a null or empty array does nothing.
     */
    public void pullActionToActiveFragment(String[] refs, IPullActionToActiveFragment action) {
        if (refs == null || refs.length <= 0) {
            return;
        }

        for (int x = 0; x < refs.length; x++) {
            String ref = refs[x];

            pullActionToActiveFragment(ref, action);
        }
    }

    /**
     * Writes back the colour captured by saveNavigationBarColor. If nothing was captured, the
     * field still holds 0 and that value is applied.
     */
    public void restoreNavigationBarColor() {
        if (!activityStillExist()) {
            return;
        }

        // Window bar colours are available from API 21 onward, so older versions skip this.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getActivity().getWindow();
                if (window == null) {
                    return;
                }
                window.setNavigationBarColor(navigationBarColor);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the same flags as setStatusBarColor, because the window must draw system bar
     * backgrounds and not be translucent for the colour to show.
     */
    public void restoreStatusBarColor() {
        if (!activityStillExist()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            if (window == null) {
                return;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Posts r to the activity's UI thread; r is dropped when the activity is gone or finishing.
     */
    protected void runUiThreadTask(Runnable r) {
        if (activityStillExist()) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(r);
            }
        }
    }

    /**
     * Captures the current colour only once. While the field is non-zero, later calls keep the
     * first value, so a colour applied afterwards through setNavigationBarColor does not replace
     * it.
     */
    public void saveNavigationBarColor() {
        if (!activityStillExist()) {
            return;
        }

        if (navigationBarColor == 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Window window = getActivity().getWindow();
                    if (window == null) {
                        return;
                    }
                    navigationBarColor = window.getNavigationBarColor();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveStatusBarColor() {
        if (!activityStillExist()) {
            return;
        }

        if (statusBarColor == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                if (window == null) {
                    return;
                }
                statusBarColor = window.getStatusBarColor();
            }
        }
    }

    /**
     * Maps true through DialogClickLock, waits duration milliseconds on the main thread, then
     * passes the mapped value to view.setClickable; errors go to FileLogManager. The subscription
     * joins disposables, so disposing them before the delay ends means setClickable is never
     * called.
     */
    public void setClickLock(View view, int duration) {
        getDisposables().add(
                Single.just(true)
                        .map(new DialogClickLock(view))
                        .delay(duration, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .subscribe(view::setClickable, FileLogManager::e)
        );
    }

    public void setFragmentBackAnimation(FragmentBackAnimation fragmentBackAnimation) {
        this.fragmentBackAnimation = fragmentBackAnimation;
    }

    /**
     * Resolves colorRes against the activity; exceptions are printed rather than thrown.
     */
    public void setNavigationBarColor(@ColorRes int colorRes) {
        if (!activityStillExist()) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getActivity().getWindow();
                if (window == null) {
                    return;
                }
                window.setNavigationBarColor(ContextCompat.getColor(getActivity(), colorRes));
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
     * Turns off translucency and enables system bar background drawing before applying the colour,
     * otherwise the status bar colour would not show.
     */
    public void setStatusBarColor(@ColorRes int colorRes) {
        if (!activityStillExist()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            if (window == null) {
                return;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), colorRes));
        }
    }

    /**
     * Sets a title only when the host is a BaseActivity that has a support action bar.
     */
    protected void setTitle(@StringRes int resStr) {
        if (!activityStillExist()) {
            return;
        }
        if (getActivity() instanceof BaseActivity) {
            if (((BaseActivity) getActivity()).getSupportActionBar() != null) {
                ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(resStr));
            }
        }
    }

    /**
     * Shows the dialog, cancels any timer left from an earlier call, then schedules dismissDialog
     * after the given milliseconds on a Handler bound to the calling thread's Looper. The timer
     * dismisses whatever dialog is current when it fires, even one shown later through showDialog.
     */
    public void showAutoCloseDialog(Dialog dialog, int milliseconds) {
        showDialog(dialog);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        handler = new Handler();
        handler.postDelayed(
                () -> dismissDialog(),
                milliseconds
        );
    }

    /**
     * When d is null, returns null and leaves the current dialog alone. Otherwise the previous
     * dialog is dismissed first, so this fragment shows at most one at a time, and d gets the
     * popup window animation and closes on an outside touch. If show() throws, null is returned
     * but d stays stored as the current dialog.
     */
    public Dialog showDialog(Dialog d) {
        if (d == null) {
            return null;
        }
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            FileLogManager.e(e);
        }
        try {
            dialog = d;
            if (dialog.getWindow() != null) {
                dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);
            }
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            FileLogManager.e(e);
            return null;
        }
        return dialog;
    }

    /**
     * Looks up the fragment with exactly this tag and treats it as a BaseViewFragment. action runs
     * only when that fragment has a presenter, is added and is visible.
     */
    public void pullActionToActiveFragment(String ref, IPullActionToActiveFragment action) {
        if (!activityStillExist()) {
            return;
        }

        FragmentManager fm = getActivity().getSupportFragmentManager();
        if (fm == null) {
            return;
        }

        BaseViewFragment activeFragment = (BaseViewFragment) fm.findFragmentByTag(ref);
        if (activeFragment != null) {
            if (activeFragment.isInit()) {
                if (activeFragment.isAdded()) {
                    if (activeFragment.isVisible()) {
                        action.onActiveAvailable(activeFragment);
                    }
                }
            }
        }
    }

    public void onNavigationButtonClick() {

    }

    public void toolbarUpdate() {

    }
}
