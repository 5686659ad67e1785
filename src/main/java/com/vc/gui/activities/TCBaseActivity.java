/*
 * Every activity that extends this class adds one to a shared counter in onStart and takes one
 * away in onStop. Both changes are made under the class lock, which isAppForeground also holds
 * through static synchronized.
 */
package com.vc.gui.activities;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities. Counts the started ones, so the app is in the foreground while at
 * least one of them is between onStart and onStop.
 */
public class TCBaseActivity extends FragmentActivity {

    private static int sStartedActivities = 0;

    public static synchronized boolean isAppForeground() {
        return sStartedActivities > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        synchronized (TCBaseActivity.class) {
            sStartedActivities++;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        synchronized (TCBaseActivity.class) {
            // A stop that arrives without its matching start can never push the count below zero.
            if (sStartedActivities > 0) {
                sStartedActivities--;
            }
        }
    }
}
