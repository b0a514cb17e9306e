/*
 * Keeps one progress dialog per fragment for subclasses to show and hide around requests. The
 * dialog is built on first use and then reused.
 */
package com.alrorex.android.base;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    private ProgressDialog mLoadingDialog;

    /**
     * Shows an indeterminate progress dialog while a request runs.
     */
    protected void showLoading() {
        // A detached fragment has no Context to build a dialog from, so the call does nothing.
        if (getContext() == null) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getContext());
            mLoadingDialog.setIndeterminate(true);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    protected void hideLoading() {
        // Does nothing when showLoading never built a dialog or the dialog is already dismissed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
