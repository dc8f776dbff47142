/*
 * Turns the download counters that ServiceInteraction keeps for one sync mode into a "loading
 * done/total" snackbar, and reuses that one snackbar for other messages.
 * updateSyncProgressIndicator chooses between showing and hiding, while showMessage and
 * hideSyncProgressIndicator manage the single mSnackbar.
 */
package com.evrinia.controllers;

import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.evrinia.R;
import com.evrinia.sync.ServiceInteraction;

/**
 * Shows the article sync progress of one sync mode, and short messages, in a snackbar.
 */
public class ProgressIndicatorController {
    private final View mView;
    private final int mMode;
    private Snackbar mSnackbar;

    public ProgressIndicatorController(View snackbarContainer, int mode) {
        mView = snackbarContainer;
        mMode = mode;
    }

    public void updateSyncProgressIndicator() {
        Resources resources = mView.getResources();
        if (!resources.getBoolean(R.bool.SyncIndicatorShowProgressIndicator)) {
            return;
        }
        int total = ServiceInteraction.getArticleCountToDownload(mMode);
        boolean syncing = ServiceInteraction.getIsPerformingMetadataTasks(mMode) || ServiceInteraction.getIsSyncingContent(mMode);
        // Progress shows only while metadata or content tasks run and the total is above zero; for
        // example, 12 of 40 shows the loading text followed by 12/40. Otherwise the snackbar is
        // dismissed.
        if (syncing && total > 0) {
            showMessage(resources.getString(R.string.loading) + " " + ServiceInteraction.getArticleCountDownloaded(mMode)
                    + "/" + total, false);
        } else {
            hideSyncProgressIndicator(true);
        }
    }

    public void hideSyncProgressIndicator(boolean animated) {
        if (mSnackbar != null) {
            if (animated) {
                mSnackbar.dismiss();
            } else {
                // Hiding the view first removes it at once instead of waiting for the dismiss
                // animation.
                mSnackbar.getView().setVisibility(View.GONE);
                mSnackbar.dismiss();
            }
            mSnackbar = null;
        }
    }

    public void showMessage(String text, boolean autoHide) {
        int duration = autoHide ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_INDEFINITE;
        // A new snackbar is made only when none exists or the last one is no longer shown or
        // queued. Otherwise its text and duration are updated in place.
        if (mSnackbar == null || !mSnackbar.isShownOrQueued()) {
            mSnackbar = Snackbar.make(mView, text, duration);
        } else {
            mSnackbar.setText(text).setDuration(duration);
        }
        mSnackbar.show();
    }
}
