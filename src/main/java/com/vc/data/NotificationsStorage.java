/*
 * Builds and cancels the app's status-bar notifications for chat messages, newly added contacts,
 * delivered messages, missed calls, logout and returning to a call. It keeps the app-state
 * notification through AppNotificationService. Each kind of notification is kept in its own
 * NotifyEventHolder field and posted through the shared NotifyHelper. An update either reuses the
 * id of the held notification or creates a new one, and a clear cancels it and nulls the field.
 * Chat updates read pending messages from the chat database and drop those whose peer or chat id
 * is in the blocked set. NotificationButtonsChecker records how many distinct peers are involved,
 * which decides the notification title and which action buttons are built.
 */
package com.vc.data;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Action;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.StatusBarResources;
import com.vc.interfaces.StatusBarResources.StatusBarResource;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ActivitySwitcher.ActivityType;
import com.vc.model.NotifyHelper;
import com.vc.model.NotifyHelper.NotifyEventHolder;
import com.vc.service.AppNotificationService;
import com.vc.service.CleanerService;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.convertvalues.Numbers;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import static com.vc.intent.CustomIntent.ACTION_OPEN_CONTACT_TAB;
import static com.vc.intent.CustomIntent.ACTION_START_SERVICE_BACKGROUND;
import static com.vc.intent.CustomIntent.ACTION_START_SERVICE_FOREGROUND;
import static com.vc.intent.CustomIntent.EXTRA_CHAT_ID;
import static com.vc.intent.CustomIntent.EXTRA_NOTIFICATION;
import static com.vc.intent.CustomIntent.EXTRA_PEER_ID;

/**
 * One shared instance, reached through getInstance(), owns all notification state. Because it is a
 * ContextWrapper around the application context, it can call getString, getResources and
 * startService directly.
 */
public class NotificationsStorage extends ContextWrapper implements INotificationsStorage {
    private static final boolean PRINT_LOG = false;
    /**
     * These action strings are put as extra keys or values on the PendingIntents behind the
     * notification buttons, so the activity that receives them must use the same strings.
     */
    public static final String ACTION_ANSEWR = "action_answer";
    public static final String ACTION_REJECT = "action_reject";
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    public static final String NOTIFICAITON_ACTION_APP_STATUS = "notification_action_app_status";
    public static final String NOTIFICATION_ACTION_TYPE_MESSAGE = "action_mesage";
    public static final String NOTIFICATION_ACTION_TYPE_CALL_BACK = "action_call_back";
    public static final String NOTIFICATION_ACTION_TYPE_INCOMING_CALL = "notification_type_incoming_call";

    /**
     * NOTIFICATION_TYPE_INCOMING_CALL has the same value as
     * NOTIFICATION_ACTION_TYPE_INCOMING_CALL. Either constant therefore selects the two call
     * intents in intentInitializer and the incoming-call case in getActions.
     */
    public static final String NOTIFICATION_TYPE_APP_STATUS = "notification_tpe_app_status";
    public static final String NOTIFICATION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
    public static final String NOTIFICATION_TYPE_PUSH = "notification_type_push";
    public static final String NOTIFICATION_TYPE_NORMAL = "notification_type_normal";
    private static final String TAG = NotificationsStorage.class.getSimpleName();
    /**
     * The values 0 and 2 match NotificationCompat's PRIORITY_DEFAULT and PRIORITY_MAX. The higher
     * one is what allows a heads-up display.
     */
    public static final int NORMAL_NOTIFICATION_PRIORITY = 0;
    public static final int HEADS_UP_NOTIFICATION_PRIORITY = 2;
    /**
     * This is read by updateChatNotify through setNotificationPriority, so while it is true every
     * chat notification is posted at heads-up priority.
     */
    public static boolean isHeadsUp = true;
    private final NotifyHelper notifHelper;
    /**
     * Each holder is the notification of that kind that is currently shown, or null when none is
     * shown. The clear methods cancel the held notification by its id and then reset the field to
     * null.
     */
    private NotifyEventHolder logoutNotify;
    private NotifyEventHolder callHistoryNotify;
    private NotifyEventHolder placeCallCameBackNotify;
    private NotifyEventHolder receiveCallCameBackNotify;
    private NotifyEventHolder chatNotify;
    private NotifyEventHolder addedContactsNotify;
    private NotifyEventHolder sentMessagesNotify;
    /**
     * Set to true each time a chat notification is built. Nothing in this class ever resets it.
     */
    public static boolean onNotificationBackStackBehavior = false;

    /**
     * This set mixes peer ids and group chat ids. filterBlockedChatPeerId compares group messages
     * against chatId and private messages against interlocutor.
     */
    private Set<String> mBlockedChatNotifyIds = new HashSet<>();

    /**
     * The holder idiom creates the instance the first time getInstance() is called, and the JVM's
     * class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final NotificationsStorage HOLDER_INSTANCE = new NotificationsStorage();
    }

    public static NotificationsStorage getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * The application context must already exist, because it is passed to ContextWrapper here.
     */
    public NotificationsStorage() {
        super(App.getAppContext());
        notifHelper = NotifyHelper.getInstance();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Returns null before Honeycomb or for a null or empty peer id. Otherwise the avatar is
     * decoded at the system's large notification icon size, so the bitmap fits the notification
     * layout.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Bitmap getPeerNotifyBigIcon(final String peerId) {
        if (OsVersionInfo.hasHoneycomb() && peerId != null && !peerId.isEmpty()) {
            int height = App.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            int width = App.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            return DecodeAvatarTask.getAvatarByPeerId(peerId, width, height, true);
        }
        return null;
    }

    /**
     * A null holder means nothing is shown, so there is nothing to cancel.
     */
    private void clear(final NotifyEventHolder ev) {
        if (ev != null)
            notifHelper.cancelNotification(ev.id);
    }

    /**
     * Removes messages in place through the iterator, so the caller's list shrinks. A direct
     * remove inside a for-each loop would throw ConcurrentModificationException. When nothing is
     * blocked, the list is left untouched.
     */
    private void filterBlockedChatPeerId(List<ChatMessage> messages) {
        if (!mBlockedChatNotifyIds.isEmpty()) {
            Iterator<ChatMessage> iter = messages.iterator();
            while (iter.hasNext()) {
                final ChatMessage message = iter.next();
                final boolean contained;
                if (message.isMultiRecipient) {
                    contained = mBlockedChatNotifyIds.contains(message.chatId);
                } else {
                    contained = mBlockedChatNotifyIds.contains(message.interlocutor);
                }
                if (contained) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Falls back to the raw peer id when the native layer has no name, or returns an empty one.
     * This guarantees that the contact-added text always names someone.
     */
    private String getDisplayName(final String peerId) {
        final String displayName = getJniManager().GetDisplayName(peerId);
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        } else {
            return peerId;
        }
    }

    /**
     * Each delete intent targets CleanerService with its own action, so swiping away a row tells
     * the service which kind of notification was dismissed.
     */
    private Intent getNewContactNotifyDeleteIntent() {
        final Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW);
        return intent;
    }

    private Intent getCallNotifyDeleteIntent() {
        final Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_CALL_NOTIFICATION_ROW);
        return intent;
    }

    private Intent getChatNotifyDeleteIntent() {
        final Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW);
        return intent;
    }

    /**
     * These accessors look up the managers on every call instead of caching them, so they always
     * reflect the current App state.
     */
    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    private IConnectionChangesHandler getConnectionChangesHandler() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler();
    }

    /**
     * Icon resource ids come from the GUI helper's StatusBarResources, so the actual drawables
     * depend on that mapping.
     */
    private int getIconId(final StatusBarResource resource) {
        return App.getGuiHelper().getStatusBarResources().getIconId(resource);
    }

    private int getBigIconId(final StatusBarResource resource) {

        return App.getGuiHelper().getStatusBarResources().getBigIconId(resource);

    }

    /**
     * Blocking does not cancel a chat notification that is already shown. It only filters messages
     * on the next updateChatNotify.
     */
    @Override
    public void blockChatNotify(String peerId) {
        mBlockedChatNotifyIds.add(peerId);
    }

    /**
     * Cancels every kind of notification this class tracks and sends AppNotificationService the
     * background action.
     */
    @Override
    public void clearAll() {
        clearAllCallHistoryNotify();
        clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
        clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
        clearNotify(NotifyType.APP_STATE);
        stopAppStateNotify();
        clearNotify(NotifyType.LOGOUT);
        clearChatNotify();
        clearPeerAddedNotify();
        clearSentMessagesNotify();
    }

    /**
     * The field is nulled after cancelling, so the next CALL_HISTORY in createNotify builds a
     * fresh notification instead of touching a cancelled one.
     */
    @Override
    public void clearAllCallHistoryNotify() {
        clear(callHistoryNotify);
        callHistoryNotify = null;
    }

    @Override
    public void clearAllCameBackNotify() {
        clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
        clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
    }

    @Override
    public void clearChatNotify() {
        clear(chatNotify);
        chatNotify = null;
    }

    /**
     * Takes the holder for the given type and nulls its field before cancelling. APP_STATE has no
     * holder here: it goes to the service instead, and clear(null) then does nothing. Types
     * without a case are ignored.
     */
    @Override
    public void clearNotify(final NotifyType type) {
        NotifyEventHolder holder = null;
        switch (type) {
            case PLACE_CALL_CAME_BACK:
                holder = placeCallCameBackNotify;
                placeCallCameBackNotify = null;
                break;
            case RECEIVE_CALL_CAME_BACK:
                holder = receiveCallCameBackNotify;
                receiveCallCameBackNotify = null;
                break;
            case LOGOUT:
                holder = logoutNotify;
                logoutNotify = null;
                break;
            case APP_STATE: {
                stopAppStateNotify();
                break;
            }
            default:
        }
        clear(holder);
    }

    @Override
    public void clearPeerAddedNotify() {
        clear(addedContactsNotify);
        addedContactsNotify = null;
    }

    @Override
    public void clearSentMessagesNotify() {
        clear(sentMessagesNotify);
        sentMessagesNotify = null;
    }

    @Override
    public void configureManager() {
    }

    /**
     * Builds one of four fixed kinds of notification and stores its holder. Every other NotifyType
     * returns without posting anything. Each case fills intent, ev and the holder field, and
     * notify() at the end posts whichever case ran.
     */
    @Override
    public void createNotify(final NotifyType type, final String title, final String text, final String tickerText, final String extraText) {

        NotifyEventHolder ev = null;
        // In debug builds this logs the request and dumps the conference state before anything is
        // built.
        if (App.getConfig().isDebug) {
            Log.e(TAG, "createNotify. type = " + type + " title = " + title + " text = " + text + " tickerText = " + tickerText);
            getConferenceManager().printConferenceState();
        }
        Intent intent;
        switch (type) {
            case LOGOUT:
                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.LOGIN));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ev = notifHelper.createNotification(intent, null,
                        getIconId(StatusBarResource.WARNING), getBigIconId(StatusBarResource.WARNING),
                        null, tickerText, title, text, true, true, true, 0, 0, null, null, null, 0);
                logoutNotify = ev;
                break;
            case PLACE_CALL_CAME_BACK:
                // Cancelling the previous came-back notification first ensures only one is shown
                // and the field never loses track of a live notification.
                clearNotify(NotifyType.PLACE_CALL_CAME_BACK);

                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.CALL));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ev = notifHelper.createNotification(intent, null,
                        getIconId(StatusBarResource.IN_CONFERENCE), getBigIconId(StatusBarResource.WARNING),
                        null, tickerText, title, text, true, false, false, 0, 0, null, null, null, 0);
                placeCallCameBackNotify = ev;
                break;
            case RECEIVE_CALL_CAME_BACK:
                clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);

                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.CALL));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ev = notifHelper.createNotification(intent, null,
                        getIconId(StatusBarResource.IN_CONFERENCE), getBigIconId(StatusBarResource.WARNING),
                        null, tickerText, title, text, true, false, false, 0, 0, null, null, null, 0);
                receiveCallCameBackNotify = ev;
                break;
            case CALL_HISTORY:
                // Any earlier missed-call notification is cancelled, so a newer call history
                // replaces it instead of stacking up.
                clearAllCallHistoryNotify();

                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.CALL));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Only this kind passes a delete intent, so dismissing it is reported to
                // CleanerService with ACTION_CLEAR_CALL_NOTIFICATION_ROW.
                ev = notifHelper.createNotification(intent, getCallNotifyDeleteIntent(),
                        getIconId(StatusBarResource.CALL_MISSED), getBigIconId(StatusBarResource.CALL_MISSED),
                        null, tickerText, title, text, true, true, true, 0, 0, null, null, null, 0);
                callHistoryNotify = ev;
                break;
            // Returning here skips notify(ev). Without it, ev would still be null at that call.
            default:
                return;
        }
        notifHelper.notify(ev);
    }

    /**
     * The title string is chosen by count. For example, 4 messages use gcm_messages_title_1 and 5
     * or more use gcm_messages_title_2, with the count formatted into either string.
     */
    @Override
    public String getBigContentTitleForMultipleMessages(int count) {
        return (count >= 5) ? getString(R.string.gcm_messages_title_2, count)
                : getString(R.string.gcm_messages_title_1, count);
    }

    /**
     * The check is an exact set lookup, so it only matches the same id that was passed to
     * blockChatNotify.
     */
    @Override
    public boolean isChatNotifyBlocked(String peerId) {
        return mBlockedChatNotifyIds.contains(peerId);
    }

    /**
     * Maps an alert flag to a priority: true gives 2 (heads-up) and false gives 0.
     */
    public int setNotificationPriority(boolean isAlert) {
        return (isAlert) ? HEADS_UP_NOTIFICATION_PRIORITY :
                NORMAL_NOTIFICATION_PRIORITY;
    }

    @Override
    public void startManager() {
    }

    /**
     * Tells AppNotificationService to leave foreground mode. Any RuntimeException from
     * startService is swallowed, so clearAll keeps going even when the service cannot be started.
     */
    @Override
    public void stopAppStateNotify() {
        try {
            final Intent intent = new Intent(ACTION_START_SERVICE_BACKGROUND);
            intent.setClass(this, AppNotificationService.class);
            startService(intent);
        } catch (final RuntimeException e) {
            // ignored
        }
    }

    @Override
    public void stopManager() {
    }

    @Override
    public void unBlockAllChatNotify() {
        mBlockedChatNotifyIds.clear();
    }

    @Override
    public void unBlockChatNotify(String peerId) {
        mBlockedChatNotifyIds.remove(peerId);
    }

    /**
     * The counterpart of stopAppStateNotify. The same service receives the foreground action, and
     * here exceptions are not caught.
     */
    @Override
    public void updateAppStateNotify() {
        final Intent intent = new Intent(ACTION_START_SERVICE_FOREGROUND);
        intent.setClass(this, AppNotificationService.class);
        startService(intent);
    }

    @Override
    public void updateAutologinFailedNotify() {
    }

    @Override
    public void updateCallHistoryNotify() {
    }

    /**
     * The no-argument form builds the chat notification without sound, vibration or an alert.
     */
    @Override
    public void updateChatNotify() {
        updateChatNotify(false);
    }

    /**
     * Only the incoming-call type yields intents: two separate Intents to the call activity. They
     * are separate so each button can carry its own extras. Any other type yields an empty list.
     */
    private List<Intent> intentInitializer(String action) {
        List<Intent> intents = new ArrayList<Intent>();
        switch (action) {

            case NOTIFICATION_ACTION_TYPE_INCOMING_CALL:
                intents.add(new Intent(this, App.getActivity(ActivityType.CALL)));
                intents.add(new Intent(this, App.getActivity(ActivityType.CALL)));
                break;

        }
        return intents;
    }

    /**
     * Sets the Buttons actions for each notification individual according with the intent type
     */
    public List<Action> getActions(String intentType, String notificationUID, int notificationId, String typeOfNotification) {
        // Each button below gets its own PendingIntent with a request code from
        // Numbers.generateRandom(1000, 1200). FLAG_UPDATE_CURRENT means that when a matching
        // PendingIntent already exists, its extras are replaced with the ones set here.
        List<Action> toReturn = new ArrayList<Action>();
        Action action;
        List<Intent> intent = intentInitializer(typeOfNotification);

        switch (intentType) {
            // Message notifications always get a reply button. A call-back button is added only
            // outside a conference and only when all pending messages come from at most one peer.
            case NOTIFICATION_ACTION_TYPE_MESSAGE:
                action = new NotificationCompat.Action(R.drawable.tc_ic_action_btn_chat, getResources().getString(R.string.btn_reply),
                        PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(0).putExtra(NOTIFICATION_ACTION_TYPE_MESSAGE, notificationUID).putExtra(EXTRA_NOTIFICATION_ID, notificationId), PendingIntent.FLAG_UPDATE_CURRENT));
                toReturn.add(action);
                if (!getConferenceManager().isConference()) {
                    if (NotificationButtonsChecker.getInstance().areNotificationsFromOneUser(intentType)) {
                        action = new NotificationCompat.Action(R.drawable.tc_ic_action_btn_call_back, getResources().getString(R.string.btn_call_back),
                                PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(1).putExtra(NOTIFICATION_ACTION_TYPE_CALL_BACK, notificationUID).putExtra(EXTRA_NOTIFICATION_ID, notificationId), PendingIntent.FLAG_UPDATE_CURRENT));
                        toReturn.add(action);
                    }
                }
                break;
            case NOTIFICATION_ACTION_TYPE_CALL_BACK:
                // The call-back button needs exactly one peer in the checker's calls set. The chat
                // button below is added regardless.
                if (NotificationButtonsChecker.getInstance().areNotificationsFromOneUser(intentType)) {
                    String btnCaption = null;
                    // The caption depends on the notification's origin: push uses btn_call and
                    // normal uses btn_call_back. Any other type leaves the caption null.
                    switch (typeOfNotification) {
                        case NOTIFICATION_TYPE_PUSH:
                            btnCaption = getResources().getString(R.string.btn_call);
                            break;
                        case NOTIFICATION_TYPE_NORMAL:
                            btnCaption = getResources().getString(R.string.btn_call_back);
                            break;
                    }
                    action = new NotificationCompat.Action(R.drawable.tc_ic_action_btn_call_back, btnCaption,
                            PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(0).putExtra(NOTIFICATION_ACTION_TYPE_CALL_BACK, notificationUID).putExtra(EXTRA_NOTIFICATION_ID, notificationId), PendingIntent.FLAG_UPDATE_CURRENT));
                    toReturn.add(action);
                }
                action = new NotificationCompat.Action(R.drawable.tc_ic_action_btn_chat, getResources().getString(R.string.btn_chat),
                        PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(1).putExtra(NOTIFICATION_ACTION_TYPE_MESSAGE, notificationUID).putExtra(EXTRA_NOTIFICATION_ID, notificationId), PendingIntent.FLAG_UPDATE_CURRENT));
                toReturn.add(action);
                break;
            case NOTIFICATION_TYPE_INCOMING_CALL:
                // Make sure there is no conference already created in order to allow further actions
                // with buttons
                if (!Call.STATE_CONFERENCE_ROOM_CREATED) {
                    // Answer and reject use the two intents from intentInitializer and differ only
                    // in the extra value, ACTION_ANSEWR or ACTION_REJECT, under the
                    // NOTIFICATION_TYPE_INCOMING_CALL key.
                    action = new NotificationCompat.Action(R.drawable.tc_ic_action_btn_call_back, getResources().getString(R.string.btn_answer),
                            PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(0).putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_ANSEWR), PendingIntent.FLAG_UPDATE_CURRENT));
                    toReturn.add(action);
                    action = new NotificationCompat.Action(R.drawable.tc_ic_action_btn_reject, getResources().getString(R.string.btn_reject),
                            PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(1).putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_REJECT), PendingIntent.FLAG_UPDATE_CURRENT));
                    toReturn.add(action);
                }

                break;
            case NOTIFICAITON_ACTION_APP_STATUS:
                // Icon id 0 means the button has no icon. The PendingIntent carries the same extra
                // pair as the reject button.
                action = new NotificationCompat.Action(0, getResources().getString(R.string.btn_clear),
                        PendingIntent.getActivity(App.getAppContext(), Numbers.generateRandom(1000, 1200), intent.get(0).putExtra(NOTIFICATION_TYPE_INCOMING_CALL, ACTION_REJECT), PendingIntent.FLAG_UPDATE_CURRENT));
                toReturn.add(action);
                break;

        }

        return toReturn;
    }

    /**
     * Rebuilds the single chat notification from all pending messages, or cancels it when none are
     * left after filtering. The first message after sorting decides which chat is opened and what
     * the title shows. The number of distinct private peers decides between a per-sender title and
     * a count title.
     */
    @Override
    public void updateChatNotify(final boolean isAlert) {
        List<ChatMessage> messages = App.getManagers().getData().getChatDbManager().
                getNotifyMessages(MyProfile.getMyId(), NotifyVisibilityType.APP_AND_STATUS_BAR);

        // During a group call, pending messages for the current conference are added as well. This
        // happens only if the native layer reports a non-empty conference SID.
        if (getConferenceManager().isConference() && getConferenceManager().isGroupCall()) {
            String conferenceSid = getJniManager().GetConferenceSID();
            if (!TextUtils.isEmpty(conferenceSid)) {
                NotifyVisibilityType type = NotifyVisibilityType.APP_AND_STATUS_BAR;
                messages.addAll(
                        App.getManagers().getData().getChatDbManager().getGroupNotifyMessages(conferenceSid, type));
            }
        }

        // Filtering runs before counting, so a batch made up only of blocked chats cancels the
        // notification instead of showing an empty one.
        filterBlockedChatPeerId(messages);
        int count = messages.size();
        if (count == 0) {
            clearChatNotify();
        } else {
            // Sorting follows ChatMessage's natural order, so index 0 below is whatever that
            // ordering puts first.
            Collections.sort(messages);
            onNotificationBackStackBehavior = true;

            String interlocutor;
            String chatId;
            String groupChatName;
            String senderName;
            String tickerText;

            List<PeerDescription> contacts = MyProfile.getContacts().getImageOfContacts().getPeerList();

            StringBuilder sb = new StringBuilder();
            // The first message's interlocutor and chatId are reused for the chat opened below,
            // the tap intent extras, the big icon and the button actions.
            interlocutor = messages.get(0).interlocutor;
            chatId = messages.get(0).chatId;
            groupChatName = getConferenceManager().getGroupChatName();

            App.getManagers().getData().getChatDbManager()
                    .openChat(MyProfile.getMyId(), interlocutor, chatId, groupChatName);

            // A private chat shows the contact's display name, falling back to the raw
            // interlocutor id. A group chat shows the conference manager's group chat name.
            if (!messages.get(0).isMultiRecipient) { // private
                PeerDescription pf = MyProfile.getContacts().getPeer(interlocutor).getOriginPeer();
                senderName = (pf != null) ? pf.getDisplayName() : interlocutor;
            } else { //group
                senderName = groupChatName;
            }

            String title;
            // Only the first message is cropped to 100 characters. The text is then passed through
            // Html.fromHtml so markup is shown as plain text in the notification and ticker.
            String text = FormatHelper.cropText(messages.get(0).message, 100, true);
            text = Html.fromHtml(text).toString();
            tickerText = senderName + " : " + text;

            List<String> messagesTexts = new ArrayList<String>();

            List<String> displayNames = new ArrayList<String>();
            String displayName;

            // Each line of the expanded style has the form "name: text". For a private peer the
            // name comes first from the native layer, and if that is empty, from a
            // case-insensitive id match in the contact list.
            for (ChatMessage item : messages) {
                if (item.isMultiRecipient) { // group
                    displayName = groupChatName;
                } else {
                    displayName = getJniManager().GetDisplayName(item.interlocutor);
                    if (isNullDisplayName(displayName)) {
                        Iterator<PeerDescription> peerIterator = contacts.iterator();
                        while (peerIterator.hasNext()) {
                            PeerDescription currentPeer = peerIterator.next();
                            if (currentPeer.getId().equalsIgnoreCase(item.interlocutor)) {
                                displayName = currentPeer.getDisplayName();
                                break;
                            }
                        }
                    }
                }

                displayNames.add(displayName);
                sb.append(displayName).append(": ").append(Html.fromHtml(item.message));
                messagesTexts.add(sb.toString());
                // The builder is emptied after each line, so one StringBuilder serves every
                // message without leftover text.
                sb.delete(0, sb.length());
            }

            title = displayNames.get(0);
            // Only private interlocutors are passed to the checker. A batch of group messages
            // therefore leaves its set empty, which still counts as one user for messages.
            if (count > 1) {
                Set<String> setPeers = new HashSet<String>();
                Set<String> setGroups = new HashSet<String>();
                for (ChatMessage item : messages) {
                    if (item.isMultiRecipient) {
                        if (!TextUtils.isEmpty(item.chatId))
                            setGroups.add(item.chatId);
                    } else if (!TextUtils.isEmpty(item.interlocutor)) {
                        setPeers.add(item.interlocutor);
                    }
                }
                // This replaces the checker's peer set. getActions, called later in this method,
                // relies on that set being current.
                NotificationButtonsChecker.getInstance().addPeersToMsgsList(setPeers);
            } else {
                NotificationButtonsChecker.getInstance().clearMsgsList();
            }
            // When the messages come from several peers, the sender moves into the text and the
            // title becomes the count. For example, two messages from Ann and Bob give the title
            // from gcm_messages_title_1 and the text "Ann : <first text>".
            if (!NotificationButtonsChecker.getInstance().areNotificationsFromOneUser(NOTIFICATION_ACTION_TYPE_MESSAGE)) {
                text = title + " : " + text;
                title = getBigContentTitleForMultipleMessages(count);
            }

            Intent intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.CHAT));
            intent.putExtra(EXTRA_NOTIFICATION, true);
            intent.putExtra(EXTRA_PEER_ID, interlocutor);
            intent.putExtra(EXTRA_CHAT_ID, chatId);
            int currentMode = App.getManagers().getHardware().getAudio().getRingerMode();

            Uri ringtoneUri = App.getCustomizableLogicHelper().getChatNotificationSound();
            // Vibration and sound apply only when isAlert is true. Vibration needs vibrate ringer
            // mode. Sound needs a non-silent mode and an idle conference manager, so no chat sound
            // plays during a call.
            boolean vibrate = isAlert && (currentMode == AudioManager.RINGER_MODE_VIBRATE);
            boolean playSound = isAlert && (currentMode != AudioManager.RINGER_MODE_SILENT) && getConferenceManager().isIdle();

            Bitmap bigIconBitmap = getPeerNotifyBigIcon(interlocutor);
            // Updating passes the existing id to createNotification instead of generating one, so
            // the chat notification keeps a single id across updates.
            if (chatNotify != null) {
                chatNotify.updateNumber(count);
                chatNotify = notifHelper.createNotification(chatNotify.id, intent,
                        getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResource.MSG), getBigIconId(StatusBarResource.MSG), bigIconBitmap,
                        tickerText, title, text, false, playSound, vibrate, ringtoneUri,
                        Color.TRANSPARENT, count, title, messagesTexts, getActions(NOTIFICATION_ACTION_TYPE_MESSAGE, interlocutor, chatNotify.id, NOTIFICATION_TYPE_NORMAL), setNotificationPriority(isHeadsUp));
                notifHelper.notify(chatNotify);
                if (App.getConfig().isDebug) Log.e(TAG, "UPDATE chat notification. title = " + title + " message = " + text);
            } else {
                // A new id is taken only when no chat notification is held. That same id is given
                // to getActions so the button extras refer to this notification.
                int notifyId = NotifyHelper.getInstance().generateNotificationId();
                chatNotify = notifHelper.createNotification(notifyId, intent,
                        getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResource.MSG), getBigIconId(StatusBarResource.MSG), bigIconBitmap,
                        tickerText, title, text, false, playSound, vibrate, ringtoneUri,
                        Color.TRANSPARENT, count, title, messagesTexts, getActions(NOTIFICATION_ACTION_TYPE_MESSAGE, interlocutor, notifyId, NOTIFICATION_TYPE_NORMAL), setNotificationPriority(isHeadsUp));
                notifHelper.notify(chatNotify);
                if (App.getConfig().isDebug) Log.e(TAG, "CREATE chat notification. title = " + title + " message = " + text);
            }
        }
    }

    /**
     * Treats both null and empty as missing, which triggers the contact-list lookup for private
     * messages.
     */
    private boolean isNullDisplayName(String displayName) {
        return displayName == null || displayName.isEmpty();
    }

    /**
     * Adds the given peers to those already shown, then rebuilds the notification. A single new
     * contact opens that user's profile. Several open the address book tab listing their names.
     */
    @Override
    public void updatePeerAddedNotify(final HashSet<String> peers) {
        // When not logged in, the call returns before merging, so these peers are never added to
        // the tag set.
        if (getConnectionChangesHandler().getLoginState() != AppLoginState.LOGGED_IN) {
            return;
        }
        Resources resources = getResources();
        HashSet<String> setPeers = new HashSet<String>();

        // The held notification's tag carries the peers shown so far. For example, a tag {a,b}
        // plus new peers {b,c} gives count 3, and duplicates collapse because both are sets.
        if (addedContactsNotify != null) {
            HashSet<String> prevSet = (HashSet<String>) addedContactsNotify.getTag();
            if (prevSet != null) {
                setPeers.addAll(prevSet);
            }
        }
        setPeers.addAll(peers);

        int count = setPeers.size();
        // An empty result, from an empty tag and empty input, cancels the notification instead of
        // posting one.
        if (count == 0) {
            clearPeerAddedNotify();
        } else {
            String text;
            String title;
            String contactName = null;
            Intent intent;
            Bitmap bigIconBitmap;

            ArrayList<String> listPeers = new ArrayList<String>();
            listPeers.addAll(setPeers);

            // The peer comes from HashSet iteration order, while contactName is the alphabetically
            // first display name after sorting names.
            String peer = listPeers.get(0);

            List<String> messages = new ArrayList<String>();

            List<String> names = new ArrayList<String>();
            String displayName;

            for (String item : listPeers) {
                displayName = getDisplayName(item);
                messages.add(resources.getString(R.string.added_contact) + " " + displayName);
                names.add(displayName);
            }
            Collections.sort(names);

            contactName = names.get(0);
            StringBuilder sb = new StringBuilder();
            if (count == 1) {
                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.USER_PROFILE));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(EXTRA_PEER_ID, peer);
                bigIconBitmap = getPeerNotifyBigIcon(listPeers.get(0));
                title = getString(R.string.one_new_contact_added);

                sb.append(resources.getString(R.string.has_joined_you_in_trueconf, contactName));
            } else {
                // With several contacts, the intent opens the contact tabs activity on the address
                // book tab. It also carries the NEW_CONTACTS_ADDED ordinal, so reordering
                // NotifyType would change the value sent.
                intent = new Intent(App.getAppContext(),
                        App.getActivity(ActivityType.CONTACT_TABS));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(ACTION_OPEN_CONTACT_TAB);
                intent.putExtra(getString(R.string.extra_activity_for_open_state),
                        ((ContactTab.AddressBook).toInt()));
                intent.putExtra(getString(R.string.extra_notification_type),
                        ((NotifyType.NEW_CONTACTS_ADDED).ordinal()));
                intent.putExtra(EXTRA_PEER_ID, peer);
                bigIconBitmap = BitmapFactory.decodeResource(resources, getBigIconId(StatusBarResource.NEW_CONTACT_ADDED));
                title = getString(R.string.added_new_contacts_val2);
                // Names are joined with a comma and no space. For example, Ann, Bob and Cy give
                // "Ann,Bob,Cy" followed by a space and the joined_you_in_trueconf string.
                for (int i = 0; i < count; i++) {
                    sb.append(names.get(i));
                    if (i < count - 1) {
                        sb.append(",");
                    }
                }
                sb.append(" ").append(getString(R.string.joined_you_in_trueconf));
            }
            text = sb.toString();
            int currentMode = App.getManagers().getHardware().getAudio().getRingerMode();
            // Unlike the chat notification, this one has no alert flag: vibration and sound follow
            // the ringer mode alone.
            boolean vibrate = (currentMode == AudioManager.RINGER_MODE_VIBRATE);
            boolean playSound = (currentMode != AudioManager.RINGER_MODE_SILENT);

            // The existing id is reused and the merged set is stored back into the tag so the next
            // call can extend it.
            if (addedContactsNotify != null) {
                addedContactsNotify.updateNumber(count);
                addedContactsNotify.setTag(setPeers);
                int color = getResources().getColor(R.color.ActionBarTextColor);
                addedContactsNotify = notifHelper.createNotification(addedContactsNotify.id,
                        intent, getNewContactNotifyDeleteIntent(),
                        getIconId(StatusBarResource.NEW_CONTACT_ADDED),
                        getBigIconId(StatusBarResource.NEW_CONTACT_ADDED), bigIconBitmap, title,
                        title, text, true, playSound, vibrate, color, count, title, messages, null, NORMAL_NOTIFICATION_PRIORITY);
                notifHelper.notify(addedContactsNotify);
            } else {
                addedContactsNotify = notifHelper.createNotification(intent,
                        getNewContactNotifyDeleteIntent(),
                        getIconId(StatusBarResource.NEW_CONTACT_ADDED),
                        getBigIconId(StatusBarResource.NEW_CONTACT_ADDED), bigIconBitmap, title,
                        title, text, true, playSound, vibrate, 0, count, title, messages, null, NORMAL_NOTIFICATION_PRIORITY);
                // The tag is set on a new holder too, so a later call can recover the peers even
                // on its first update.
                addedContactsNotify.setTag(setPeers);
                notifHelper.notify(addedContactsNotify);
            }
        }
    }

    /**
     * Lists each distinct recipient of the delivered messages on its own line. A single recipient
     * opens that chat and several open the chats tab.
     */
    @Override
    public void updateSentMessagesNotify(List<ChatMessage> messages) {

        // Null and empty lists both cancel the notification.
        if (messages == null || (messages != null && messages.isEmpty())) {
            clearSentMessagesNotify();
        } else {
            String title = getString(R.string.messages_were_delivered_to_users) + ":";
            String text;

            Set<String> set = new HashSet<String>();
            StringBuilder sb = new StringBuilder();
            List<String> names = new ArrayList<String>();

            for (ChatMessage item : messages) {
                // Set.add returns false for a repeat, so each interlocutor is listed once. For
                // example, messages to A, B, A give names [A, B], text "A\nB" and count 2.
                if (set.add(item.interlocutor)) {
                    if (sb.length() > 0) {
                        sb.append("\n");
                    }
                    String displayName = App.getManagers().getAppLogic().getJniManager()
                            .GetDisplayName(item.interlocutor);

                    if (displayName == null || displayName.equals("")) {
                        displayName = item.interlocutor;
                    }
                    sb.append(displayName);
                    names.add(displayName);
                }
            }
            int count = names.size();
            text = sb.toString();

            Intent intent;
            // With one distinct recipient, every message shares it, so the first message's
            // interlocutor is the right chat to open.
            if (count == 1) {
                String peerId = messages.get(0).interlocutor;
                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.CHAT));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra(EXTRA_PEER_ID, peerId);
            } else {
                intent = new Intent(App.getAppContext(), App.getActivity(ActivityType.CONTACT_TABS));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setAction(ACTION_OPEN_CONTACT_TAB);
                intent.putExtra(getString(R.string.extra_activity_for_open_state), ContactTab.Chats.toInt());
            }
            int currentMode = App.getManagers().getHardware().getAudio().getRingerMode();
            Uri ringtoneUri = App.getCustomizableLogicHelper().getChatNotificationSound();
            boolean vibrate = currentMode == AudioManager.RINGER_MODE_VIBRATE;
            boolean playSound = currentMode != AudioManager.RINGER_MODE_SILENT;
            // Reusing the held id updates the existing notification. Both branches reach the
            // single notify() call below.
            if (sentMessagesNotify != null) {
                sentMessagesNotify.updateNumber(count);
                sentMessagesNotify = notifHelper.createNotification(sentMessagesNotify.id,
                        intent, getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResource.MSG), getBigIconId(StatusBarResource.MSG), null,
                        title, title, text, true, playSound, vibrate, ringtoneUri,
                        Color.TRANSPARENT, count, title, names, null, NORMAL_NOTIFICATION_PRIORITY);
            } else {
                sentMessagesNotify = notifHelper.createNotification(intent,
                        getChatNotifyDeleteIntent(),
                        getIconId(StatusBarResource.MSG), getBigIconId(StatusBarResource.MSG), null,
                        title, title, text, true, playSound, vibrate, ringtoneUri,
                        Color.TRANSPARENT, count, title, names, null, NORMAL_NOTIFICATION_PRIORITY);
            }
            notifHelper.notify(sentMessagesNotify);
        }
    }

    /**
     * A process-wide list of display names reached through getInstance(). Within this class,
     * clearData is the only code that touches it.
     */
    public static class MissedCallsDisplayNameHolder {

        ArrayList<String> mDNList = new ArrayList<String>();

        private MissedCallsDisplayNameHolder() {

        }

        public static MissedCallsDisplayNameHolder getInstance() {
            return SingletonHolder.instance;
        }

        private static class SingletonHolder {
            private static MissedCallsDisplayNameHolder instance = new MissedCallsDisplayNameHolder();
        }

        /**
         * The size check only skips clearing an already empty list. The list object itself is
         * kept.
         */
        public void clearData() {
            if (mDNList.size() > 0)
                mDNList.clear();
        }
    }

    /**
     * Check our chat notifications and decides if they are coming from same peer in order to give
     * the proper buttons
     */
    public static class NotificationButtonsChecker {
        /**
         * Each set is the distinct peers for one kind of notification. The messages set is
         * replaced by updateChatNotify, and the calls set is only emptied here.
         */
        Set<String> msgsPeerList = new HashSet<String>();
        Set<String> callsPeerList = new HashSet<>();

        private NotificationButtonsChecker() {

        }

        /**
         * Lazy holder singleton, so updateChatNotify and getActions share the same peer sets.
         */
        private static class SingletonHolder {
            private static NotificationButtonsChecker INSTANCE = new NotificationButtonsChecker();
        }

        public static NotificationButtonsChecker getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * Clears old peers from list and adds new peers
         */
        void addPeersToMsgsList(Set<String> messageIds) {
            // Clearing before adding makes the set hold exactly the latest batch of peers, not a
            // running total.
            clearMsgsList();
            msgsPeerList.addAll(messageIds);
        }

        /**
         * Messages count as one user at 0 or 1 peers, but call-back needs exactly 1. An empty
         * calls set therefore gives false, and an unknown type also gives false.
         */
        boolean areNotificationsFromOneUser(String type) {
            switch (type) {
                case NOTIFICATION_ACTION_TYPE_CALL_BACK:
                    return callsPeerList.size() == 1;
                case NOTIFICATION_ACTION_TYPE_MESSAGE:
                    return msgsPeerList.size() <= 1;
            }
            return false;
        }

        /**
         * Clears the peers kept for message notifications
         */
        void clearMsgsList() {
            // The set is replaced rather than cleared in place, so a reference taken earlier keeps
            // the old peers.
            if (msgsPeerList.size() > 0) {
                msgsPeerList = new HashSet();
            }
        }

        public void clearCallsList() {
            if (callsPeerList.size() > 0) {
                callsPeerList = new HashSet();
            }
        }
    }


    /**
     * The ordinal of NEW_CONTACTS_ADDED is sent as an intent extra, so the order of these
     * constants is part of what receivers see.
     */
    public enum NotifyType {
        PLACE_CALL_CAME_BACK, RECEIVE_CALL_CAME_BACK, CALL_HISTORY, LOGOUT, REJECTED_CALL_CAME_BACK, APP_STATE,
        AUTOLOGIN_FILED, NEW_CONTACTS_ADDED,
    }
}
