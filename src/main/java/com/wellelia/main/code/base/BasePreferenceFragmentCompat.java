/*
 * Preference-fragment counterpart of BaseFragment: it tracks one dialog shown through showDialog
 * and cancels it in onDestroyView. It also offers back navigation and title helpers guarded by
 * activityStillExist.
 */
package com.wellelia.main.code.base;

import android.app.Dialog;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.FileLogManager;

public class BasePreferenceFragmentCompat extends PreferenceFragmentCompat {
    private Dialog dialog;

    /**
     * Empty implementation, so subclasses need not load preferences in onCreatePreferences.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // stub for PreferenceFragmentCompat
    }

    public boolean activityStillExist() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public void goBackFragment() {
        // Returns early when detached or when the host is finishing; otherwise pops only when more
        // than one back stack entry exists.
        if (!activityStillExist())
            return;

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1)
            getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dialog != null && dialog.isShowing())
            dialog.cancel();
    }

    protected void setTitle(int resourceId) {
        // The title is set only when the host is a BaseActivity with a support action bar.
        if (activityStillExist() && getActivity() instanceof BaseActivity)
            if (((BaseActivity) getActivity()).getSupportActionBar() != null)
                ((BaseActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(resourceId));
    }

    /**
     * Shows the given dialog, dismissing the previously shown one
     *
     * @param dialog dialog to show
     * @return the shown dialog, or null if it is null or could not be shown
     */
    public Dialog showDialog(Dialog dialog) {
        // A null argument returns null. Otherwise the previous dialog is dismissed before the new
        // one gets the popup animation and cancel on outside touch.
        if (dialog != null) {
            try {
                if (this.dialog != null) {
                    this.dialog.dismiss();
                    this.dialog = null;
                }
            } catch (Exception ex) {
                FileLogManager.e(ex);
            }

            try {
                // If show throws, the field keeps the new dialog, so the next call or
                // onDestroyView handles it.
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
}
