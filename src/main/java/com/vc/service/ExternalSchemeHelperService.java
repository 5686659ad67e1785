/*
 * Turns deep links into app actions. The service is started with an intent: onStartCommand decodes
 * the link's parameters into commandsStore, then picks its first steps from the native
 * state-machine state. The connect, login, call or conference, and contact-action steps each
 * remove the keys they use. Later EventBus callbacks for state, connection and peer-status changes
 * drive the steps that remain. Native and UI work is posted through CommandHandler on the main
 * looper, which also carries the delayed peer-wait timeout and a cancel message from bound
 * clients. stopServiceIfNeed ends the service once no host, login, action or id key remains and no
 * wait is pending.
 */
package com.vc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.PeerStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.Triple;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceResult;
import com.vc.intent.EventFSMStateChanged;
import com.vc.intent.EventLogout;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventServerNotChanged;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.security.ManagersStorage;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalSchemeHelperService extends Service {

    /**
     * Prepended to the link's id when the conference type is multi, forming the id passed to
     * joinByConferenceId.
     */
    public static final String MULTY_CONFERENCE_PREFIX = "\\c\\";

    // Special symbols
    public static final String COMMAND_PASSWORD = "password";
    public static final String COMMAND_LOGIN = "login";
    public static final String COMMAND_ENCRYPT = "encrypt";
    public static final String COMMAND_CONFERENCE = "conftype";
    public static final String COMMAND_CONFERENCE_MULTI = "multi";
    public static final String COMMAND_HOST = "h";
    public static final String COMMAND_DNS = "d";
    /**
     * Keys below this point are read only by this class. The public keys above are the link
     * parameter names other code may also build links with.
     */
    private static final String COMMAND_CONFERENCE_CALL = "hotquery";
    private static final String COMMAND_DO_ACTION = "do";
    private static final String COMMAND_DO_ACTION_ADD_TO_AB = "add_to_addressbook";
    private static final String COMMAND_DO_ACTION_REMOVE_FROM_AB = "remove_from_addressbook";
    private static final String COMMAND_DO_ACTION_BAN = "ban";
    private static final String COMMAND_DO_ACTION_UNBAN = "unban";
    public static final String COMMAND_TEMPLOGIN = "templogin";
    public static final String COMMAND_AUTOCLOSE = "autoclose";
    public static final String COMMAND_FORCE = "force";
    private static final String COMMAND_DO_ACTION_CHAT = "chat";
    private static final String COMMAND_DO_ACTION_HISTORY = "history";
    private static final String COMMAND_DO_ACTION_PROFILE = "profile";

    /**
     * Only the exact string "1" switches encryption or temporary login on; any other value counts
     * as off.
     */
    private static final String ENCRYPT_OFF = "0";
    private static final String ENCRYPT_ON = "1";
    private static final String TEMPLOGIN_OFF = "0";
    private static final String TEMPLOGIN_ON = "1";

    private static final boolean PRINT_LOG = true;

    /**
     * Result codes posted in EventConferenceResult: complete when a conference finishes,
     * non-complete on wait timeout, cancel when a bound client cancels the wait.
     */
    private static final int STATUS_COMPLETE = 0;
    private static final int STATUS_NON_COMPLETE = 1;
    private static final int STATUS_BUSY = 2;
    private static final int STATUS_CANCEL = 4;

    //Handler messages
    private static final int MSG_CONNECT_TO_SERVER = 112;
    /**
     * The what values are handled by CommandHandler. The public ones can be sent by bound clients
     * through the Messenger returned from onBind.
     */
    private static final int MSG_LOGIN_USER = 113;

    private static final int MSG_JOIN_TO_CONFERENCE = 114;
    private static final int MSG_MAKE_CALL = 115;
    private static final int MSG_WAIT_USER_TIMEOUT = 116;
    public static final int MSG_CANCEL_WAITING = 117;
    public static final int MSG_SERVICE_SHUT_DOWN = 118;
    public static final int MSG_SERVICE_DOES_NOT_SHUT_DOWN = 119;
    public static final int MSG_SERVICE_LOGIN_FILED = 120;
    private static final int MSG_START_CHAT = 120;
    private static final int MSG_START_PROFILE = 121;

    /**
     * Static marker of the last step started (host, login or conference). It is only logged and
     * reset, and it survives across service instances.
     */
    private static String nowHandlingMsg;

    /**
     * Key under which a bare parameter with no '=' is stored, such as the peer or conference id.
     */
    private final static String ID = "id";
    private String specificPart;
    private CommandHandler commandHandler;
    private final PreferencesManager preferencesManager = new PreferencesManager(App.getAppContext());
    private final static String TAG = ExternalSchemeHelperService.class.getSimpleName();
    /**
     * Static, so a temporary-login request outlives the parse that set it. stopServiceIfNeed
     * resets it to "0" after restoring the previous server.
     */
    private static String tempLoginStatus = "0";
    /**
     * Pending link parameters. Every do* step removes the keys it has handled, and
     * stopServiceIfNeed keeps the service alive while host, login, do or id keys remain.
     */
    private final Map<String, String> commandsStore = new HashMap<>();
    /**
     * Set in onCreate and cleared in onDestroy; read by isServiceRunning.
     */
    private static boolean isRunnig = false;
    private static boolean isReceived = false;
    private String id;
    /**
     * Milliseconds to wait for the peer to come online before calling. Zero means call at once
     * without waiting.
     */
    private long waitUserTimeOut = 0;
    /**
     * Server to reconnect to when a temporary login ends. With temporary login on, it is the
     * server IP stored before the link's host replaced it; otherwise it is the link's host string.
     */
    private String previousServer;

    private Messenger serviceMessenger;
    /**
     * Read from the is_sdk resource in onCreate; when true, stopping also resets the network
     * transport.
     */
    private boolean isSDK = true;
    /**
     * Static flag set after stopServiceIfNeed reconnects to the previous server. The stop that
     * follows then skips the transport reset.
     */
    private static boolean hasConnectToPreviosServer = false;
    /**
     * Comma-separated hosts from the h parameter. Element 0 is the host being tried, and
     * doConnectAction drops it to fall back to the next.
     */
    private List<String> hosts = new ArrayList<>();

    public ExternalSchemeHelperService() {
    }

    //EventBus Part Start
    //region
    public void onEventMainThread(EventFSMStateChanged event) {
        if (PRINT_LOG) {
            log("App state from CALLBACK " + event.getNewState());
        }
        // Each state change continues whatever steps are still stored in commandsStore.
        processAppStates(event.getNewState(), event.getOldState());
    }

    public void onEventMainThread(EventServerConnectionStateChanged event) {
        if (PRINT_LOG) {
            log("connection event " + event.getConnectEvent());
            log("Is commandStore is empty " + commandsStore.isEmpty() + " " + commandsStore.keySet());
            log("AppState from ServiceConnection " + App.getManagers().getAppLogic().getJniManager().GetFSMState());
            log("Marker " + nowHandlingMsg);
        }

        // Both failure events lead to the login-failed message on commandHandler.
        if (event.getConnectEvent().equals(ConnectionEvents.SERVER_UNAVAILABLE)
                || event.getConnectEvent().equals(ConnectionEvents.LOGIN_FILED)) {
            commandHandler.obtainMessage(MSG_SERVICE_LOGIN_FILED);
        }
        // A refused login ends the link. After an unavailable server the app reconnects, and the
        // link goes on, with its next host if it has one.
        if (event.getConnectEvent().equals(ConnectionEvents.LOGIN_FILED)) {
            commandsStore.clear();
            stopServiceIfNeed();
        }
    }

    public void onEventMainThread(EventConferenceFinish event) {
        if (PRINT_LOG) {
            log("EventConferenceFinish");
        }
        notifyAboutConferenceResult(STATUS_COMPLETE);
        stopServiceIfNeed();
        nowHandlingMsg = "";
    }

    public void onEventMainThread(EventServerNotChanged event) {
        if (PRINT_LOG) {
            log("EventServerNotChanged");
        }
        // Priority when the server is unchanged: login first, then connect or call for an id, then
        // a contact action, and otherwise stop.
        if (hasLogin()) {
            doLoginAction();
        } else {
            if (hasConference()) {
                doConnectAction();
            } else {
                if (hasAbAction())
                    doAbAction();
                else
                    stopServiceIfNeed();
            }
        }
    }

    public void onEventMainThread(EventCallRejected event) {
        stopServiceIfNeed();
    }

    public void onEventMainThread(EventPeerStatusUpdated event) {
        if (PRINT_LOG) {
            log("EventPeerStatusUpdated: peerID " + event.getPeerId() + " Status " + App.getManagers().getAppLogic().getJniManager().GetStatus(event.getPeerId()));
        }
        // Only matters while a wait timeout is pending, that is, while doConferenceAction is
        // waiting for the peer in id.
        if (commandHandler.isNeedWaitUser()) {
            // When the awaited peer comes online, the timeout is cancelled and the call is made at
            // once instead of being reported as non-complete.
            if (id.equals(event.getPeerId()) && App.getManagers().getAppLogic().getJniManager().GetStatus(id) == PeerStatus.ONLINE.toInt()) {
                commandHandler.removeMessages(MSG_WAIT_USER_TIMEOUT);
                commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
            }
        }
    }

    public void onEventMainThread(EventLogout event) {
        stopServiceIfNeed();
    }
    //endregion
    //EventBus Part End


    @Override
    public void onCreate() {
        if (PRINT_LOG) {
            log("onCreate");
        }
        // The handler runs on the main looper, so delayed and posted steps run on the same thread
        // as the EventBus main-thread callbacks.
        commandHandler = new CommandHandler(this, Looper.getMainLooper());
        // Wraps the handler so bound clients can send messages such as MSG_CANCEL_WAITING straight
        // to it.
        serviceMessenger = new Messenger(commandHandler);
        // After registering, the onEventMainThread methods receive events until onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        isRunnig = true;
        isReceived = false;
        isSDK = getResources().getBoolean(R.bool.is_sdk);
        nowHandlingMsg = "";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no link in the intent there is nothing to do. Since commandsStore is empty,
        // stopServiceIfNeed goes straight to stopping unless a temporary login or a wait is
        // pending.
        if (intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART) == null) {
            stopServiceIfNeed();
            return START_NOT_STICKY;
        }
        if (PRINT_LOG) {
            log("onStartCommand SchemePart " + intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART));
        }

        // parseIntent must run first: it fills specificPart and waitUserTimeOut, which the parse
        // and the call steps use.
        parseIntent(intent);
        parseCommandString(specificPart);

        // The current state decides which stored step runs now; the rest follow from state-change
        // events.
        final int appState = App.getManagers().getAppLogic().getJniManager().GetFSMState();
        if (PRINT_LOG) {
            log("onStartCommand [ AppState " + appState + " ]");
        }
        processAppCurrentState(appState);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients talk to the service only through this Messenger.
        return serviceMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the framework call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {
        if (PRINT_LOG) {
            log("onDestroy");
        }
        EventBus.getDefault().unregister(this);
        isRunnig = false;
        // isReceived is set false on create and true on destroy; nothing in this class reads it.
        isReceived = true;
        nowHandlingMsg = "";
    }

    //Service launcher
    //****************************************************************************************************************
    public static Intent generateIntent(Context context, String schemeSpecificPart, long waitCallTime) {
        // Builds the intent onStartCommand expects: the link text and the peer wait time in
        // milliseconds, with zero meaning no wait.
        Intent intent = new Intent(context, ExternalSchemeHelperService.class);
        intent.putExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART, schemeSpecificPart);
        intent.putExtra(CustomIntent.EXTRA_WAIT_CALL_TIME, waitCallTime);
        return intent;
    }

    public static boolean isServiceRunning() {
        return isRunnig;
    }

    //****************************************************************************************************************
    private void processAppCurrentState(final int currentState) {

        if (PRINT_LOG) {
            log("Process App state");
        }

        // Only states 0, 1, 2, 3 and 5 are handled, and state 5 only logs; for any other state the
        // commands stay stored until a state event arrives.
        switch (currentState) {
            case 0: {
                if (hasHost()) {
                    doConnectAction();
                } else {
                    // With no host in the link, the last-used server connection is requested
                    // instead.
                    App.getManagers().getAppLogic().getJniManager().ConnectLast();
                }

                // Runs right after the connect request. It stops the service only if no host,
                // login, action or id key remains.
                stopServiceIfNeed();
                break;
            }
            case 1: {

                if (PRINT_LOG) {
                    log("Start connect to server");
                }

                // Without a host there is nothing to start here; later steps wait for state
                // events.
                if (hasHost()) {
                    doConnectAction();
                } else {
                    break;
                }

                break;
            }

            case 2: {

                // A host in the link takes priority over logging in; the login runs after the
                // connection changes state.
                if (hasHost()) {
                    doConnectAction();
                } else {
                    doLoginAction();
                }
                break;
            }

            case 3: {

                // With an empty store, doLoginAction finds no credentials and only logs.
                if (commandsStore.size() == 0) {
                    doLoginAction();
                } else {
                    // force makes the app log out first. The stored commands then run from the
                    // state events that follow the logout.
                    if (hasForce()) {
                        commandsStore.remove(COMMAND_FORCE);
                        if (isTempLoginOn()) {
                            // The argument passed to Logout follows the temporary-login flag.
                            App.getManagers().getAppLogic().getJniManager().Logout(true);
                        } else {
                            App.getManagers().getAppLogic().getJniManager().Logout(false);
                        }
                        return;
                    }

                    // Both are called: doConferenceAction returns at once when a do key is
                    // present, and doAbAction does nothing without one, so only the matching step
                    // acts.
                    if (hasConference() || hasAbAction()) {
                        doConferenceAction();
                        doAbAction();
                    } else {
                        stopServiceIfNeed();
                    }
                }
                break;
            }

            case 5: {
                if (PRINT_LOG) {
                    log("App in conference");
                }
                break;
            }
        }
    }

    private void processAppStates(int newState, int oldState) {
        if (PRINT_LOG) {
            log("ProcessAppState state = " + newState);
            log("Marker " + nowHandlingMsg);
        }

        // The steps here consume keys, so repeated events with the same state do not repeat a step
        // whose keys are gone.
        switch (newState) {
            case 1: {
                if (PRINT_LOG) {
                    log("Start connect to server");
                }
                doConnectAction();
                break;
            }

            case 2: {
                if (PRINT_LOG) {
                    log("Is autologin " + MyProfile.isAutologinAvailable());
                }

                // Pauses the main thread for 300 ms before connecting or logging in.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                if (hasHost()) {
                    doConnectAction();
                } else {
                    doLoginAction();
                }

                stopServiceIfNeed();
                break;
            }

            case 3: {
                // A change to state 3 coming from state 6 is ignored, and the stored commands stay
                // as they are.
                if (oldState == 6) {
                    return;
                }

                // A call or conference id takes priority over a contact action in the same link.
                if (hasConference()) {
                    doConferenceAction();
                } else {
                    if (hasAbAction()) {
                        doAbAction();
                    } else {
                        stopServiceIfNeed();
                    }
                }
                break;
            }
        }
    }

    private void stopServiceIfNeed() {

        // The service stays while work keys remain. Other keys such as encrypt or conftype alone
        // do not keep it alive.
        if (!commandsStore.isEmpty() &&
                (hasHost() ||
                        hasLogin() ||
                        hasAbAction() ||
                        hasConference())) {
            return;
        }
        // A pending peer-wait timeout keeps the service running until the peer comes online, the
        // timeout fires or the wait is cancelled.
        if (commandHandler.isNeedWaitUser()) {
            return;
        }

        // Ending a temporary login puts the saved server back as the host and connects to it.
        // Resetting tempLoginStatus makes the next call take the stop branch.
        if (isTempLoginOn()) {
            log("Put Previous server " + previousServer);
            commandsStore.put(COMMAND_HOST, previousServer);
            tempLoginStatus = "0";
            doConnectAction();
            hasConnectToPreviosServer = true;
        } else {

            // Skipped right after a reconnect to the previous server, so that connection is not
            // reset by the stop that follows.
            if (isSDK && !hasConnectToPreviosServer) {
                log("IS_SDK");
                App.getManagers().getAppLogic().getCheckNetworkHelper().stopJniTransport();
                App.getManagers().getAppLogic().getConnectionChangesHandler().resetConnectionStates();
                App.getManagers().getAppLogic().getCheckNetworkHelper().setSdk(isSDK);
                App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
            }
            notifyAndStopService(MSG_SERVICE_SHUT_DOWN);
        }
    }
    //****************************************************************************************************************

    //Command parsing & detecting
    //****************************************************************************************************************
    private void parseCommandString(final String specificPart) {
        // Strips the two known scheme prefixes anywhere in the text, then decodes again, though
        // parseIntent has already decoded once.
        final String requestWithoutAppName = specificPart.replaceAll("trueconf:", "").replaceAll("visicall:", "");
        final String convertedRequest = urlDecode(requestWithoutAppName);
        // Treating '?' like '&' lets the id before the query and each parameter split alike.
        // Example: "user42?h=srv1,srv2&do=chat" becomes "user42", "h=srv1,srv2" and "do=chat".
        final String[] commandString = convertedRequest.replaceAll("\\?", "&").split("&");

        if (PRINT_LOG) {
            log("parseCommandString: CommandArray Length " + commandString.length);
        }

        for (final String params : commandString) {
            // A part with more than one '=' gives three or more pieces and is dropped. Only a
            // key=value pair or a bare id is stored.
            final String[] command = params.split("=");

            if (PRINT_LOG) {
                log("parseCommandString: Params Length " + command.length);
            }

            // A bare token is stored as the id, decoded once more. If several bare tokens appear,
            // the last one wins.
            if (command.length == 1) {
                if (!TextUtils.isEmpty(command[0])) commandsStore.put(ID, urlDecode(command[0]));
            } else if (command.length == 2) {
                // Duplicate keys keep the last value. "a=" splits into a single piece and is
                // treated as a bare id.
                commandsStore.put(command[0], command[1]);
            }
        }

        // Copied to the static field because doConnectAction removes the templogin key before the
        // temporary-login logic needs it.
        if (commandsStore.containsKey(COMMAND_TEMPLOGIN)) {
            tempLoginStatus = commandsStore.get(COMMAND_TEMPLOGIN);
        }

        // With cookie autologin and no force parameter, the link's credentials and host are
        // discarded, so the saved session is kept.
        if (!commandsStore.containsKey(COMMAND_FORCE) && App.getManagers().getAppLogic().getJniManager().GetAutoLoginType() == AutoLoginType.COOKIE) {
            commandsStore.remove(COMMAND_LOGIN);
            commandsStore.remove(COMMAND_PASSWORD);
            commandsStore.remove(COMMAND_HOST);
        }
    }

    private String urlDecode(final String commandString) {
        String convertedString;

        try {
            // A malformed % escape throws IllegalArgumentException, and the text is then used
            // undecoded. Decoding also turns '+' into a space.
            convertedString = URLDecoder.decode(commandString, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            convertedString = commandString;
        }
        return convertedString;
    }

    private void parseIntent(final Intent intent) {
        specificPart = intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART);
        try {
            // On a decode failure, specificPart keeps the raw extra.
            specificPart = URLDecoder.decode(specificPart, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }

        // Defaults to zero, meaning call without waiting, when the intent has no wait time.
        waitUserTimeOut = intent.getLongExtra(CustomIntent.EXTRA_WAIT_CALL_TIME, 0);
    }


    //****************************************************************************************************************
    private boolean hasConference() {
        // Any id counts, whether it names a peer to call or a conference to join.
        return commandsStore.containsKey(ID);
    }

    private boolean hasLogin() {
        // Both keys must be present; empty values are checked later in doLoginAction.
        return commandsStore.containsKey(COMMAND_LOGIN) &&
                commandsStore.containsKey(COMMAND_PASSWORD);
    }

    private boolean hasHost() {
        return commandsStore.containsKey(COMMAND_HOST);
    }

    private boolean hasAbAction() {
        return commandsStore.containsKey(COMMAND_DO_ACTION);
    }

    private boolean hasForce() {
        return commandsStore.containsKey(COMMAND_FORCE);
    }

    /**
     * Reads the static status, so CommandHandler can call it without a service reference.
     */
    private static boolean isTempLoginOn() {
        return tempLoginStatus.equals(TEMPLOGIN_ON);
    }
    //****************************************************************************************************************

    //Handle deep link
    //****************************************************************************************************************
    private void doConferenceAction() {

        // A do key means the id belongs to a contact action, which doAbAction handles.
        if (commandsStore.containsKey(COMMAND_DO_ACTION)) {
            return;
        }

        // An id with no conftype is a direct call to that peer.
        if (commandsStore.containsKey(ID) && !commandsStore.containsKey(COMMAND_CONFERENCE)) {
            final int status = App.getManagers().getAppLogic().getJniManager().GetStatus(commandsStore.get(ID));
            id = commandsStore.get(ID);

            if (PRINT_LOG) {
                Log.d(TAG, "PeerID " + id + " Status " + status);
            }

            // Example: waitUserTimeOut 30000 with the peer offline schedules the timeout in 30 s.
            // If the peer comes online first, EventPeerStatusUpdated cancels it and makes the
            // call.
            if (status != PeerStatus.ONLINE.toInt() && waitUserTimeOut != 0) {

                if (PRINT_LOG) {
                    log("Wait time " + waitUserTimeOut);
                }

                final Message message = commandHandler.obtainMessage(MSG_WAIT_USER_TIMEOUT);
                commandHandler.sendMessageDelayed(message, waitUserTimeOut);
            } else {
                commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
            }

            // Removing the id lets stopServiceIfNeed stop the service, unless the pending timeout
            // holds it.
            commandsStore.remove(ID);
            return;
        }

        // conftype is removed whatever its value, so an unknown type is dropped without any
        // action.
        if (commandsStore.containsKey(COMMAND_CONFERENCE)) {
            final String conferenceType = commandsStore.get(COMMAND_CONFERENCE);

            // The hotquery type waits the same way, but it compares the peer's status with
            // MULTIHOST rather than ONLINE.
            if (!TextUtils.isEmpty(conferenceType) && conferenceType.equals(COMMAND_CONFERENCE_CALL)) {

                final int status = App.getManagers().getAppLogic().getJniManager().GetStatus(commandsStore.get(ID));
                id = commandsStore.get(ID);

                if (PRINT_LOG) {
                    Log.d(TAG, "PeerID " + id + " Status " + status);
                }

                if (status != PeerStatus.MULTIHOST.toInt() && waitUserTimeOut != 0) {

                    if (PRINT_LOG) {
                        log("Wait time " + waitUserTimeOut);
                    }

                    final Message message = commandHandler.obtainMessage(MSG_WAIT_USER_TIMEOUT);
                    commandHandler.sendMessageDelayed(message, waitUserTimeOut);
                } else {
                    commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
                }
            }

            // Example: an id of "room1" joins "\c\room1".
            if (!TextUtils.isEmpty(conferenceType) && conferenceType.equals(COMMAND_CONFERENCE_MULTI)) {
                commandHandler.obtainAndSend(MSG_JOIN_TO_CONFERENCE, MULTY_CONFERENCE_PREFIX + commandsStore.get(ID));
            }
            commandsStore.remove(COMMAND_CONFERENCE);
            commandsStore.remove(ID);
            nowHandlingMsg = COMMAND_CONFERENCE;
        }
    }

    /**
     * Clears every stored command so stopServiceIfNeed ends the service after the toast.
     */
    private void unexpectedAction() {
        commandsStore.clear();
        AlertGenerator.showToast(AppName.format(R.string.app_name_this_action_can_not_be_performed));
        stopServiceIfNeed();
    }

    private void doAbAction() {
        if (commandsStore.containsKey(COMMAND_DO_ACTION)) {
            final String action = commandsStore.get(COMMAND_DO_ACTION);

            // Address-book and ban actions are refused through unexpectedAction. Unknown actions
            // do nothing, and the keys are still removed below.
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(COMMAND_DO_ACTION_CHAT)) {
                    startChat(commandsStore.get(ID));
                } else if (action.equals(COMMAND_DO_ACTION_HISTORY)) {
                    openCallHistory();
                } else if (action.equals(COMMAND_DO_ACTION_PROFILE)) {
                    showProfile(commandsStore.get(ID));
                } else if (action.equals(COMMAND_DO_ACTION_ADD_TO_AB) ||
                        action.equals(COMMAND_DO_ACTION_REMOVE_FROM_AB) ||
                        action.equals(COMMAND_DO_ACTION_BAN) ||
                        action.equals(COMMAND_DO_ACTION_UNBAN)) {
                    unexpectedAction();
                }
            }

            // Removed after the action, so startChat and showProfile read the id before it is
            // dropped.
            commandsStore.remove(COMMAND_DO_ACTION);
            commandsStore.remove(ID);
        }
    }

    private void doConnectAction() {
        log("doConnectAction: StoreSize: " + commandsStore.size() + " Store: " + commandsStore.keySet());

        // Only the key is dropped; tempLoginStatus was already copied from it in
        // parseCommandString.
        if (commandsStore.containsKey(COMMAND_TEMPLOGIN)) {
            Log.d(TAG, "TempLoginStatus " + tempLoginStatus);
            commandsStore.remove(COMMAND_TEMPLOGIN);
        }

        // A d key is removed and this call returns without connecting. The host key stays for the
        // next doConnectAction.
        if (commandsStore.containsKey(COMMAND_DNS)) {
            commandsStore.remove(COMMAND_DNS);
            return;
        }

        // A key present with a null value is removed so it is not treated as a host.
        if (commandsStore.containsKey(COMMAND_HOST)) {
            if (commandsStore.get(COMMAND_HOST) == null) {
                commandsStore.remove(COMMAND_HOST);
            }
        }

        if (commandsStore.containsKey(COMMAND_HOST)) {

            // With temporary login on, the server stored before this link is saved so
            // stopServiceIfNeed can return to it.
            if (isTempLoginOn()) {
                previousServer = preferencesManager.getServerIp();
                if (PRINT_LOG) {
                    log("TL = ON Previous Server " + previousServer);
                }
            } else {
                previousServer = commandsStore.get(COMMAND_HOST);
                if (PRINT_LOG) {
                    log("TL = OFF Current server " + previousServer);
                }
            }

            // Example: "srv1,srv2" gives hosts [srv1, srv2]. srv1 is stored as the server IP, and
            // the whole string goes in the message.
            String[] remainedHosts = commandsStore.get(COMMAND_HOST).split(",");
            hosts.clear();
            for (int i = 0; i < remainedHosts.length; i++) {
                hosts.add(remainedHosts[i]);
            }

            preferencesManager.putServerIp(hosts.get(0));
            commandHandler.obtainAndSend(MSG_CONNECT_TO_SERVER, commandsStore.get(COMMAND_HOST));

            if (PRINT_LOG) {
                log("Remove Host");
            }

            // Removing the host makes later calls take the fallback branch, and lets
            // stopServiceIfNeed stop the service when nothing else remains.
            commandsStore.remove(COMMAND_HOST);
            nowHandlingMsg = COMMAND_HOST;
            hasConnectToPreviosServer = false;
        } else {
            // Fall back to the next host from the list, if any
            if (!hosts.isEmpty()) {
                // Drops the host just tried. With [srv1, srv2], srv2 becomes element 0 and is
                // stored below.
                hosts.remove(0);
            }
            if (hosts.size() > 0) {
                preferencesManager.putServerIp(hosts.get(0));
                // The host key is absent here, so the message carries null, and the handler takes
                // the ConnectService branch using the stored IP.
                commandHandler.obtainAndSend(MSG_CONNECT_TO_SERVER, commandsStore.get(COMMAND_HOST));
            }
        }
    }

    private void doLoginAction() {
        if (commandsStore.containsKey(COMMAND_LOGIN) && commandsStore.containsKey(COMMAND_PASSWORD)) {
            final String login = commandsStore.get(COMMAND_LOGIN);
            final String password = commandsStore.get(COMMAND_PASSWORD);
            boolean encrypt = true;

            // Encryption defaults to on. encrypt=1 keeps it on, and any other value turns it off.
            if (commandsStore.containsKey(COMMAND_ENCRYPT)) {
                encrypt = commandsStore.get(COMMAND_ENCRYPT).equals(ENCRYPT_ON);
                commandsStore.remove(COMMAND_ENCRYPT);
            }

            // An empty login or password sends nothing, and both keys stay in the store, keeping
            // the service from stopping.
            if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
                final Triple triple = new Triple<>(login, password, encrypt);
                commandHandler.obtainAndSend(MSG_LOGIN_USER, triple);
                if (PRINT_LOG) {
                    log("Remove Login and Pass");
                }
                // Removing the credentials means a later event cannot send the same login again.
                commandsStore.remove(COMMAND_LOGIN);
                commandsStore.remove(COMMAND_PASSWORD);
                nowHandlingMsg = COMMAND_LOGIN;
                if (PRINT_LOG) {
                    log("Remove Login and Pass. Marker is " + nowHandlingMsg);
                }
            }
        }

        if (PRINT_LOG) {
            log("Login and Pass is empty. Marker is " + nowHandlingMsg);
        }
    }


    /**
     * The id may be null when the link had no bare id.
     */
    private void showProfile(final String id) {
        commandHandler.obtainAndSend(MSG_START_PROFILE, id);
    }

    private void openCallHistory() {
    }

    /**
     * The chat is opened by CommandHandler, on the main looper.
     */
    private void startChat(final String id) {
        commandHandler.obtainAndSend(MSG_START_CHAT, id);
    }
    //****************************************************************************************************************

    //Service communication
    //****************************************************************************************************************
    private void notifyAndStopService(final int message) {
        if (PRINT_LOG) {
            log("CommandHandler " + commandHandler);
        }
        // Only obtains the message from commandHandler before stopSelf.
        commandHandler.obtainMessage(message);
        if (PRINT_LOG) {
            log("ShutDownService");
        }
        // onDestroy then unregisters from EventBus and clears isRunnig.
        stopSelf();
    }

    private void notifyAndDontStop() {
        commandHandler.obtainMessage(MSG_SERVICE_DOES_NOT_SHUT_DOWN);
        if (PRINT_LOG) {
            log("Service is work");
        }
    }

    /**
     * Posted on the default EventBus for any subscriber to the conference result.
     */
    private void notifyAboutConferenceResult(final int result) {
        EventBus.getDefault().post(new EventConferenceResult(result));
    }

    //****************************************************************************************************************

    //Simple commandHandler
    //****************************************************************************************************************
    private static final class CommandHandler extends Handler {

        /**
         * A weak reference lets the service be destroyed while messages are still queued. Only the
         * timeout and cancel cases use it, and they check it for null.
         */
        private final WeakReference<ExternalSchemeHelperService> serviceRef;

        public CommandHandler(final ExternalSchemeHelperService service, final Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (PRINT_LOG) {
                Log.d(TAG, "handleMessage: [what " + msg.what + " ]");
            }

            // May be null once the service has gone; the cases that call into the service check
            // this first.
            final ExternalSchemeHelperService service = serviceRef.get();

            switch (msg.what) {

                case MSG_CONNECT_TO_SERVER: {

                    // A non-empty host string goes to updateServerConnection; a null or empty one
                    // falls back to the native ConnectService.
                    if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                        ServerConnectionStateHandler.getInstance().updateServerConnection();
                    } else {
                        App.getManagers().getAppLogic().getJniManager().ConnectService();
                    }

                    break;
                }
                case MSG_LOGIN_USER: {

                    final Triple triple = (Triple) msg.obj;
                    // Resets the stored own id before the login starts.
                    LoginCallback.resetMyId();
                    // The last argument is true only when the link did not ask for a temporary
                    // login.
                    App.getManagers().getAppLogic().getJniManager().LoginUser((String) triple.first, (String) triple.second, (boolean) triple.third, !isTempLoginOn());

                    if (PRINT_LOG) {
                        Log.d(TAG, "handleMessage: Login user " + " /n" +
                                "Login " + (String) triple.first + "/n" +
                                "Pass " + "***" + "/n" +
                                "Encrypt " + triple.third + "/n" +
                                "Enable Cookie " + !isTempLoginOn()
                        );
                    }

                    break;
                }

                case MSG_JOIN_TO_CONFERENCE: {

                    try {
                        // Each join and call case sleeps one second on the main thread before
                        // acting.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    App.getManagers().getAppLogic().getConferenceManager().joinByConferenceId(App.getAppContext(), (String) msg.obj);
                    break;
                }

                case MSG_MAKE_CALL: {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }

                    // The id comes from the link or from the peer-status event that ended the
                    // wait.
                    ContactActions.makeCall(App.getAppContext(), (String) msg.obj, false, false);
                    break;
                }

                case MSG_WAIT_USER_TIMEOUT: {
                    if (PRINT_LOG) {
                        log("Time out gone");
                    }
                    // The timeout fired before the peer came online, so the result is non-complete
                    // and the service may stop.
                    EventBus.getDefault().post(new EventConferenceResult(STATUS_NON_COMPLETE));
                    if (service != null)
                        service.stopServiceIfNeed();
                    break;
                }

                case MSG_CANCEL_WAITING: {
                    Log.e(TAG, "Has MSG " + hasMessages(MSG_WAIT_USER_TIMEOUT));
                    // A cancel removes the pending timeout first, so isNeedWaitUser turns false
                    // and stopServiceIfNeed can stop the service.
                    removeMessages(MSG_WAIT_USER_TIMEOUT);
                    EventBus.getDefault().post(new EventConferenceResult(STATUS_CANCEL));
                    if (service != null)
                        service.stopServiceIfNeed();
                    break;
                }

                case MSG_START_CHAT: {

                    final String groupChatName = App.getManagers().getAppLogic().getConferenceManager().getGroupChatName();
                    // Uses the current group chat name from the conference manager to open the
                    // chat.
                    new ManagersStorage().getData().getChatDbManager().openChat(MyProfile.getMyId(), (String) msg.obj, "", groupChatName);
                    final Intent chatIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CHAT));
                    // Reordering brings an existing chat screen to the front; NEW_TASK is needed
                    // because the application context starts the activity.
                    chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getAppContext().startActivity(chatIntent);
                    break;
                }

                case MSG_START_PROFILE: {
                    final Intent profileIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The peer id from the link tells the profile screen which user to show.
                    profileIntent.putExtra(CustomIntent.EXTRA_PEER_ID, (String) msg.obj);
                    App.getAppContext().startActivity(profileIntent);
                    break;
                }
            }
        }

        /**
         * Sends at once with the given payload; delayed sends go through sendMessageDelayed
         * directly.
         */
        public void obtainAndSend(final int what, final Object object) {
            final Message message = obtainMessage(what);
            message.obj = object;
            sendMessage(message);
        }

        /**
         * True while a peer-wait timeout is queued; stopServiceIfNeed and EventPeerStatusUpdated
         * depend on it.
         */
        public boolean isNeedWaitUser() {
            return hasMessages(MSG_WAIT_USER_TIMEOUT);
        }
    }

    //****************************************************************************************************************

    private static void log(String message) {
        // All messages use the debug level under the class's simple name.
        Log.d(TAG, message);
    }
}
