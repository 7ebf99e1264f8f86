/*
 * Base presenter that holds a view, router and interactor supplied through setters, and gives
 * subclasses typed access to them. Its lifecycle and tab hooks are empty and are called by view
 * classes such as BaseViewDialogFragment when the presenter is a BasePresenter. onDestroy tears
 * down the disposables owned by the presenter, by a BaseInteractor interactor and by a
 * BaseViewFragment view. Helpers that need Android objects check the runtime type of the view and
 * delegate to it, logging and falling back when the type is not recognised.
 */
package com.wellelia.main.architecture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BasePresenter<V, R, I> {

    private V view;
    private R router;
    private I interactor;
    private CompositeDisposable disposables;

    public BasePresenter() {

    }

    /**
     * Delegates to the view's own check. A view that is neither of the two fragment bases logs an
     * error and is treated as gone.
     */
    protected boolean activityExist() {
        if (view instanceof BaseViewFragment) {
            return (((BaseViewFragment) view).activityStillExist());
        } else if (view instanceof BaseViewDialogFragment) {
            return (((BaseViewDialogFragment) view).activityStillExist());
        } else {
            Log.e("BasePresenter Error", "Unknown view parent class");
            return false;
        }
    }

    /**
     * clear() disposes the current subscriptions but leaves the container usable. After
     * destroyDisposables, getDisposables still returns the same disposed container, and anything
     * added to it is disposed at once.
     */
    public void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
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
     * Only a BaseViewFragment view yields an activity; any other view logs and returns null, so
     * callers must handle null.
     */
    protected Activity getActivity() {
        if (view instanceof BaseViewFragment) {
            return ((BaseViewFragment) view).getActivity();
        }

        Log.e("BasePresenter Error", "Unknown view parent class");
        return null;
    }

    /**
     * Created on first use, so a presenter that never subscribes allocates nothing.
     */
    public CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }

        return disposables;
    }

    protected FragmentActivity getFragmentActivity() {
        if (view instanceof BaseViewFragment) {
            return ((BaseViewFragment) view).getActivity();
        }

        Log.e("BasePresenter Error", "Unknown view parent class");
        return null;
    }

    protected I getInteractor() {
        return interactor;
    }

    protected R getRouter() {
        return router;
    }

    protected V getView() {
        return view;
    }

    /**
     * Tab state comes from a BaseViewFragment view; any other view reports false.
     */
    public boolean isTabScrolled() {
        if (view instanceof BaseViewFragment) {
            return (((BaseViewFragment) view).isTabScrolled());
        }

        return false;
    }

    public boolean isTabSelected() {
        if (view instanceof BaseViewFragment) {
            return (((BaseViewFragment) view).isTabSelected());
        }

        return false;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Disposes the presenter's own subscriptions first, then those of the interactor and the view,
     * each only when it has the matching base type. Subclasses that override this need to call
     * super to keep that cleanup.
     */
    public void onDestroy() {
        destroyDisposables();

        if (interactor != null && interactor instanceof BaseInteractor) {
            ((BaseInteractor) interactor).destroyDisposables();
        }
        if (view != null && view instanceof BaseViewFragment) {
            ((BaseViewFragment) view).destroyDisposables();
        }
    }

    public void onDestroyView() {

    }

    public void onEndAnimationStart() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    public void onStartAnimationFinish() {

    }

    public void onTabSelected() {

    }

    public void onTabPageScrolled() {

    }

    public void onTabSelectedAndScrolled() {

    }

    public void onTabUnselected() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onBackPressed() {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    /**
     * Runs r on the UI thread only when activityExist passes and getActivity resolves; otherwise r
     * is dropped without notice.
     */
    protected void runUiThreadTask(Runnable r) {
        if (activityExist()) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(r);
            }
        }
    }

    public void setInteractor(I interactor) {
        this.interactor = interactor;
    }

    public void setRouter(R router) {
        this.router = router;
    }

    public void setView(V view) {
        this.view = view;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    /**
     * Hands the dialog to a BaseViewFragment view and returns its result; other views get null.
     */
    public Dialog showDialog(Dialog dialog) {
        if (view instanceof BaseViewFragment) {
            return ((BaseViewFragment) view).showDialog(dialog);
        }

        Log.e("BasePresenter Error", "Unknown view parent class");
        return null;
    }
}
