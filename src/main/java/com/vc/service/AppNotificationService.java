/*
 * Keeps one status-bar notification, under the id R.string.id_notification_app_state, in step with
 * the app's call and presence state each time the service is started with an action.
 * onStartCommand fetches the NotificationManager once and passes the action to handleCommand,
 * which reads login status, the show-app-status preference and the conference manager's call
 * flags. Outside any call it shows an online foreground notification through
 * updateRegularStateNotify or drops foreground; during a call it builds a call notification whose
 * title, text, icon and actions depend on call direction and static room flags. The background
 * action removes the notification.
 */
package com.vc.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.StatusBarResources;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ConferenceManager;
import com.vc.model.NotifyHelper;
import com.vc.receivers.AutoRunReceiver;
import com.vc.utils.convertvalues.Numbers;
import com.vc.videochat.R;

public class AppNotificationService extends Service {


    private static final String TAG = AppNotificationService.class.getSimpleName();
    /**
     * Set on the first onStartCommand; handleCommand runs only after that, so its notify and
     * cancel calls find it set.
     */
    private NotificationManager mNotificationManager;
    private NotifyHelper.NotifyEventHolder appStateNotify;
    /**
     * Built with the application context when the service object is created; read for the
     * show-app-status setting.
     */
    private final PreferencesManager mPreferencesManager = new PreferencesManager(App.getAppContext());

    /**
     * Small icon resource for a state, taken from the GUI helper's status-bar resource set;
     * getBigIconId below gives the matching large icon.
     */
    private int getIconId(final StatusBarResources.StatusBarResource state) {
        return App.getGuiHelper().getStatusBarResources().getIconId(state);
    }

    private int getBigIconId(final StatusBarResources.StatusBarResource state) {
        return App.getGuiHelper().getStatusBarResources().getBigIconId(state);
    }

    public AppNotificationService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start commands.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification along with the service.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A null intent or one without an action is ignored, and START_NOT_STICKY keeps the system
        // from recreating the service with no intent after it is killed.
        if (intent != null && intent.getAction() != null) {
            handleCommand(intent.getAction());
        }
        return START_NOT_STICKY;
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    private INotificationsStorage getNotificationsStorage() {
        return App.getManagers().getData().getNotificationsStorage();
    }

    /**
     * Swiping the notification away sends this broadcast to AutoRunReceiver; FLAG_CANCEL_CURRENT
     * replaces any earlier pending intent with the same request code, so each build carries a
     * fresh one.
     */
    private PendingIntent getDeleteIntent() {
        Intent intent = new Intent(App.getAppContext(), AutoRunReceiver.class);
        intent.setAction("com.vc.intent.delete_intent");
        return PendingIntent.getBroadcast(App.getAppContext(), R.string.id_notification_app_state, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private void handleCommand(String action) {
        if (action.equals(CustomIntent.ACTION_START_SERVICE_FOREGROUND)) {
            boolean isOnline = App.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
            if (App.getConfig().isDebug) {
                Log.i(TAG, "User Is online " + isOnline);
            }
            boolean isShowAppStatus = mPreferencesManager.isShowAppStatus();
            boolean conference = getConferenceManager().isConference();
            boolean isP2PCall = getConferenceManager().isP2PCall();
            boolean isPlaceCall = getConferenceManager().isPlaceCall();
            boolean isReceiveCall = getConferenceManager().isReceiveCall();
            // True only when no call is in any stage: not in a conference, not placing and not
            // receiving.
            if (!conference && !isPlaceCall && !isReceiveCall) {
                if (isShowAppStatus && isOnline) {
                    if (App.getConfig().isDebug) {
                        Log.i(TAG, "Send app status from service Is online " + isOnline);
                    }
                    updateRegularStateNotify(isShowAppStatus, isOnline);
                } else {
                    // updateRegularStateNotify builds nothing unless both flags are true, so here
                    // it has no effect; e.g. status shown but offline (true, false) leads straight
                    // to stopForeground(true), which removes the online notification.
                    updateRegularStateNotify(isShowAppStatus, isOnline);
                    if (appStateNotify != null) {
                        appStateNotify = null;
                    }
                    stopForeground(true);
                }
            } else {
                // Call branch: peerID feeds both the peer's large icon and the notification
                // actions.
                String peerID = getConferenceManager().getInterlocutorId();
                int conferenceType = App.getManagers().getAppLogic().getJniManager().GetConferenceType();
                int idString;
                Bitmap bigIcon;
                String title;
                String message;
                // Incoming call: titled with the caller's name, text chosen by whether it is a
                // peer-to-peer call or a group invite.
                if (isReceiveCall) {
                    bigIcon = NotificationsStorage.getPeerNotifyBigIcon(peerID);
                    idString = isP2PCall ? R.string.msg_incoming_call : R.string.msg_invite_to_group_conf;
                    message = getString(idString);
                    title = getConferenceManager().getInterlocutorName();
                } else {
                    if (Call.STATE_CONFERENCE_ROOM_CREATED) {
                        // Once the room exists, a conference type above zero shows the
                        // in-conference text, otherwise the connected text.
                        idString = (conferenceType > 0) ? R.string.in_conference : R.string.connected;
                        message = getString(idString);
                    } else if (ConferenceManager.STATE_JOINING_TO_CONFERENCE) {
                        message = getString(R.string.joining_a_conference);
                        // The joining flag is consumed here, so the next start command falls
                        // through to the room-created or outgoing text.
                        ConferenceManager.STATE_JOINING_TO_CONFERENCE = false;
                    } else {
                        idString = isP2PCall ? R.string.msg_outgoing_call : R.string.in_conference;
                        message = getString(idString);
                    }

                    // A peer-to-peer call is titled with the other party's name; a group call uses
                    // the user's own display name looked up by MyProfile's id, with the conference
                    // icon as large icon.
                    title = isP2PCall ? getConferenceManager().getInterlocutorName()
                            : App.getManagers().getAppLogic().getJniManager().GetDisplayName(MyProfile.getMyId());
                    bigIcon = isP2PCall ? NotificationsStorage.getPeerNotifyBigIcon(peerID)
                            : BitmapFactory.decodeResource(getResources(),
                            getBigIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE));
                }

                Intent intent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CALL));
                // REORDER_TO_FRONT brings an existing call activity forward instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The call notification now stands for the call, so the place-call and
                // receive-call came-back notifications are cleared first.
                getNotificationsStorage().clearNotify(NotificationsStorage.NotifyType.PLACE_CALL_CAME_BACK);
                getNotificationsStorage().clearNotify(NotificationsStorage.NotifyType.RECEIVE_CALL_CAME_BACK);


                // The content intent's request code is drawn from 1000 to 1200 and
                // FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setSmallIcon(getIconId(StatusBarResources.StatusBarResource.IN_CONFERENCE))
                        .setLargeIcon(bigIcon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setContentIntent(PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent, PendingIntent.FLAG_UPDATE_CURRENT));
                if (Call.STATE_CONFERENCE_ROOM_CREATED) {
                    // After the room is created the notification shows a running timer and carries
                    // the call actions.
                    builder.setUsesChronometer(true);
                    NotifyHelper.getInstance().addActions(builder, NotificationsStorage.getInstance().getActions("notification_type_incoming_call", peerID, 435, "notification_type_incoming_call"));
                } else {
                    builder.setUsesChronometer(false);
                }
                if (isReceiveCall)
                    NotifyHelper.getInstance().addActions(builder, NotificationsStorage.getInstance().getActions("notification_type_incoming_call", peerID, 435, "notification_type_incoming_call"));

                // With the room created, foreground is dropped and the notification is posted as
                // an ordinary one under the same id with a delete intent, so the user can swipe it
                // away; before that, startForeground with the same id keeps it pinned while the
                // call is being set up.
                if (Call.STATE_CONFERENCE_ROOM_CREATED) {
                    stopForeground(true);
                    builder.setDeleteIntent(getDeleteIntent());
                    mNotificationManager.notify(R.string.id_notification_app_state, builder.build());
                } else {
                    startForeground(R.string.id_notification_app_state, builder.build());
                }
            }
        } else if (action.equals(CustomIntent.ACTION_START_SERVICE_BACKGROUND)) {
            appStateNotify = null;
            // stopForeground removes only a foreground notification, so cancel also removes one
            // posted through notify in the room-created path.
            stopForeground(true);
            mNotificationManager.cancel(R.string.id_notification_app_state);
        }
    }


    /**
     * Builds the online notification only when the status is to be shown and the user is logged in
     * online; startForeground under the shared id replaces any call notification there. The result
     * is always true and callers ignore it.
     */
    private boolean updateRegularStateNotify(boolean isShowAppStatus, boolean isOnline) {
        if (isShowAppStatus && isOnline) {
            Intent intent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CONTACT_TABS));
            // CLEAR_TOP opens the contact tabs and closes activities stacked above an existing
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            String title = getString(R.string.app_name);
            String state = getString(R.string.msg_profile_status_online);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setSmallIcon(getIconId(StatusBarResources.StatusBarResource.ONLINE))
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            getBigIconId(StatusBarResources.StatusBarResource.ONLINE)))
                    .setContentTitle(title)
                    .setContentText(state)
                    .setUsesChronometer(false)
                    .setContentIntent(PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setShowWhen(false);
            NotifyHelper.getInstance().addActions(builder, NotificationsStorage.getInstance().getActions("notification_action_app_status", null, 435, "notification_tpe_app_status"));
            startForeground(R.string.id_notification_app_state, builder.build());
        }

        return true;
    }
}
