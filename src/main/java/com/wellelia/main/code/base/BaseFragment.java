/*
 * Base fragment that tracks a single dialog shown through showDialog, cancels it in onDestroyView,
 * and guards calls on the host activity with activityStillExist.
 */
package com.wellelia.main.code.base;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

import com.wellelia.main.R;
import com.wellelia.main.code.managers.FileLogManager;

public class BaseFragment extends Fragment {
    private Dialog dialog;

    /**
     * False when detached or when the host is finishing; the other helpers return early on false.
     */
    public boolean activityStillExist() {
        return getActivity() != null && !getActivity().isFinishing();
    }

    public void goBackFragment() {
        if (!activityStillExist())
            return;

        // Pops only when more than one back stack entry exists, so the first entry is never
        // removed here.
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
        // Needs a BaseActivity host with a support action bar; otherwise the title is left
        // unchanged.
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
        // Same flow as BaseActivity.showDialog, but the dialog is tracked per fragment and
        // cancelled when its view is destroyed.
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
