/*
 * A base activity that counts visible activities through the BackgroundController singleton: +1 in
 * onStart and -1 in onStop. Before counting, it asks whether the app is returning from the
 * background and, if so, resets auto-authentication and clears the offline dialog timestamp in
 * AppState. It also passes the reset result code up the activity stack.
 */
package com.evrinia.activities.baseActionBarActivities;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.HybridJournalsSelectionActivity.HybridJournalsSelectionActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.appState.AppState;
import com.evrinia.controllers.BackgroundController;

public class BaseForegroundActionBarActivity extends AppCompatActivity
{
    /**
     * This is refreshed on each onStart, so subclasses can read it afterwards to see whether this
     * start came back from the background.
     */
    protected boolean isBackFromBackground = false;

    /**
     * Whenever we get resultCode = 1010 (logout) the result is passed on and the activity exits.
     * The home and journal selection activities restart the splash screen first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == HomeActivity.RESET_APP_ACTIVITY_RESULT)
        {
            if(this instanceof HomeActivity || this instanceof HybridJournalsSelectionActivity)
            {
                Intent intent = new Intent();
                intent.setClass(this, SplashActivity.class);

                // With CLEAR_TOP, if a SplashActivity is already in the task, every activity above
                // it is removed instead of another one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

            // Passing the same code to the caller repeats this handling in each activity that
            // extends this class, so the stack unwinds one activity at a time.
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        // The activity is about to become visible.
        super.onStart();
        // The check runs before the count goes up, so the controller is asked while this activity
        // is not yet counted.
        validateBackgroundState();
        BackgroundController.getInstance().increaseActivityCount();

    }

    @Override
    protected void onStop()
    {
        // The activity is no longer visible (it is now "stopped")
        super.onStop();
        BackgroundController.getInstance().decreaseActivityCount();
    }

    private void validateBackgroundState()
    {
        isBackFromBackground = BackgroundController.getInstance().isBackFromBackground();
        
        if(isBackFromBackground)
        {
            // The casts require the application object to be AppState; otherwise a
            // ClassCastException is thrown.
            boolean automaticInstitutionalAuthEnabled = getResources().getBoolean(R.bool.AutomaticInstitutionalAuthentication);
        	((AppState)getApplicationContext()).setShouldAutoAuthenticate(automaticInstitutionalAuthEnabled);
        	((AppState)getApplicationContext()).setMcdsOfflineDialogTimestamp(null);
        }
    }
}
