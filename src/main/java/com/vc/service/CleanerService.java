/*
 * Clears one kind of stored notification per intent, chosen by the intent's action, then posts
 * EventNotificationStateChanged on the default EventBus so listeners can refresh. As an
 * IntentService it handles intents one at a time on its worker thread and stops when the queue is
 * empty. New-contact rows go through NotificationsStorage, call rows through the calls-history
 * database and two in-memory holders, and chat rows through a content-provider update.
 */
package com.vc.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventNotificationStateChanged;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class CleanerService extends IntentService {

    private static final String TAG = CleanerService.class.getSimpleName();

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public CleanerService(String name) {
        super(name);


        if (App.getConfig().isDebug) {
            Log.i(TAG, "name = " + name);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (App.getConfig().isDebug) {
            Log.d(TAG, "onDestroy");
        }
    }

	@Override
    protected void onHandleIntent(Intent intent) {
        if (App.getConfig().isDebug) {
            Log.i(TAG, "onHandleIntent. clear notifications");
        }
        String action = intent.getAction();
        // A missing action is logged as an error, but the state-changed event is still posted
        // below.
        if (action == null) {
            Log.e(TAG, "onHandleIntent. No action");
        } else if (action.equals(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW)) {
            NotificationsStorage.getInstance().clearPeerAddedNotify();
        } else if (action.equals(CustomIntent.ACTION_CLEAR_CALL_NOTIFICATION_ROW)) {
            // Call rows are cleared in three places: the status-bar flags in the calls-history
            // database, the missed-call display names and the tracked call list for notification
            // buttons.
            new CallsHistoryDatabaseManager().clearCallStatusBarNotifications();
            NotificationsStorage.MissedCallsDisplayNameHolder.getInstance().clearData();
            NotificationsStorage.NotificationButtonsChecker.getInstance().clearCallsList();
        } else if (action.equals(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW)) {
            ContentResolver contentResolver = getContentResolver();

            // Chat rows marked APP_AND_STATUS_BAR are rewritten to APP through the chat-history
            // provider, so messages stay flagged in the app but leave the status bar.
            final ContentValues values = new ContentValues();
            values.put("notify_type", NotifyVisibilityType.APP.toInt());

            String strAction = getString(R.string.uri_content_chat,getPackageName(), "chat_history");
            final String where = "notify_type = ?";
            final String[] whereArguments = {String.valueOf(NotifyVisibilityType.APP_AND_STATUS_BAR.toInt())};
            try {
                contentResolver.update(Uri.parse(strAction), values, where, whereArguments);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // Posted after every intent, whichever branch ran.
        EventBus.getDefault().post(new EventNotificationStateChanged());
    }

    /**
     * Android creates services through the no-argument constructor, so the worker thread is named
     * with TAG.
     */
    public CleanerService() {
        super(TAG);
    }

}
