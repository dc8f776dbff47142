/*
 * Base fragment that, while started, listens for local broadcasts on the "ProgressBarUpdate"
 * intent string from Utils and forwards each one to an optional progress indicator controller.
 * onStart registers a new receiver, and onStop unregisters it and calls
 * hideSyncProgressIndicator(false). While the controller is null, broadcasts are ignored.
 */
package com.evrinia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.controllers.ProgressIndicatorController;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

public class ProgressIndicatorFragment extends Fragment {

    /**
     * Never assigned in this class, so it stays null unless a subclass sets it.
     */
    protected ProgressIndicatorController mProgressIndicatorController;
    private BroadcastReceiver receiverProgressLabelUpdate;

    @Override
    public void onStart() {
        super.onStart();

        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
        // Kept in a field so that onStop unregisters the same instance this call registers.
        receiverProgressLabelUpdate = new ProgressBarUpdateReceiver();
        broadcaster.registerReceiver(
                receiverProgressLabelUpdate, new IntentFilter(Utils.getIntentString(getActivity(), "ProgressBarUpdate")));
    }

    @Override
    public void onStop() {
        try {
            LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(getActivity());
            broadcaster.unregisterReceiver(receiverProgressLabelUpdate);

            if (mProgressIndicatorController != null)
                this.mProgressIndicatorController.hideSyncProgressIndicator(false);
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        }
        super.onStop();
    }

    public class ProgressBarUpdateReceiver extends BroadcastReceiver {

        public ProgressBarUpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mProgressIndicatorController != null) {
                // Extras are tested in priority order, and an intent with none of them set still
                // triggers an update; an intent with both HIDE_MESSAGE and SHOW_MESSAGE true only
                // hides.
                if (intent.getBooleanExtra("HIDE_PROGRESS_INDICATOR", false))
                    mProgressIndicatorController.hideSyncProgressIndicator(true);
                else
                    if (intent.getBooleanExtra("UPDATE_PROGRESS_INDICATOR", false))
                        mProgressIndicatorController.updateSyncProgressIndicator();
                    else if (intent.getBooleanExtra("HIDE_MESSAGE", false))
                        mProgressIndicatorController.hideSyncProgressIndicator(false);
                    else if (intent.getBooleanExtra("SHOW_MESSAGE", false))
                        mProgressIndicatorController.showMessage(intent.getStringExtra("SHOW_MESSAGE_TEXT"), true);
                    else
                        mProgressIndicatorController.updateSyncProgressIndicator();
            }
        }
    }
}
