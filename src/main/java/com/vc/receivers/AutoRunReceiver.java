/*
 * Reacts to broadcasts that can reach the app when it is not in use. After a package update it
 * restarts the keep-alive service, and it refreshes the app-state notification if the status
 * preference is on. After boot it starts the keep-alive and background notification services
 * unless the autorun preference is off. The delete intent ends the current call. Preferences are
 * always read from the default shared preferences of the application context, not from the context
 * passed to onReceive.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.intent.CustomIntent;
import com.vc.service.AppNotificationService;
import com.vc.service.keepAliveService.PreOKeepAliveServiceWrapper;
import com.vc.videochat.R;

public class AutoRunReceiver extends BroadcastReceiver {
	
    private static final String TAG = AutoRunReceiver.class.getSimpleName();

	@Override
    public void onReceive(Context context, Intent intent) {	
		if (App.getConfig().isDebug) {
			Log.i(TAG, "start");
		}
		
        String action = intent.getAction();
        Log.i(TAG, action);
        // This action is matched only so it skips the other branches; it starts no work.
        if(action.equals(CustomIntent.SCHEDULE_SEND_REG_ID_TASK)){
			// nothing to do for this action
        }
    	else if(action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)){
    		Log.i(TAG, " MY_PACKAGE_REPLACED intent received");
			PreOKeepAliveServiceWrapper.startService();

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
			// The default is false, so the notification is refreshed only when the user has turned
			// the status option on.
			boolean showStatus = prefs.getBoolean(App.getAppContext().getString(R.string.pr_cb_key_show_notifications_status), false);
			if(showStatus){ //if user want to see notifications of status
				App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
			}
    	} else if(action.equals("android.intent.action.BOOT_COMPLETED")){
			Log.i(TAG, "ACTION_BOOT_COMPLETED intent received");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
			// The default is true, so autorun happens after boot unless the preference was saved
			// as false.
			boolean autoRun = prefs.getBoolean(App.getAppContext().getString(R.string.pr_cb_key_autorun_app), true);

			if(autoRun){
				PreOKeepAliveServiceWrapper.startService();

				Intent serviceIntent = new Intent(CustomIntent.ACTION_START_SERVICE_BACKGROUND);
				// The explicit class sends the background-start action only to
				// AppNotificationService.
				serviceIntent.setClass(App.getAppContext(), AppNotificationService.class);
				App.getAppContext().startService(serviceIntent);
			}
        } else if(action.equals("com.vc.intent.delete_intent")) {
			App.getManagers().getAppLogic().getConferenceManager().finishCall();
		}
		if( App.getConfig().isDebug ){
			Log.i(TAG, "end");
		}
    }

}
