/*
 * Exposes one process-wide SDK object that starts and stops the client and forwards calls, chat,
 * recording, mute and logging requests to the App managers and the native manager. It also fans
 * incoming events out to registered listeners. Listeners sit in five static lists, one per
 * callback interface, and one object may land in several lists; each event method walks one list
 * and skips null entries. start stores the context in App and runs the init sequence, so most
 * other methods rely on it having run. stop clears the call observer and preferences and resets
 * clientStarted, so the next start takes the first-start path again.
 */
package com.vc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppState;
import com.vc.data.enums.CallState;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.LogType;
import com.vc.data.enums.UserStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.interfaces.Func;
import com.vc.interfaces.TrueConfListener;
import com.vc.interfaces.observer.Command;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ConferenceManager;
import com.vc.security.LightHandler;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.tasks.AppStatesExecutor;
import com.vc.utils.ExternalSchemeSpecificPartProvider;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.LogsFilenameFilter;
import com.vc.utils.network.SafeIdn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class TrueConfSDK {
    private static final String LOGS_ZIP_FILE_NAME = "logs.zip";
    /**
     * Static, so registrations are shared by every user of the class. They are plain ArrayLists
     * with no locking, filled only through addTrueconfListener, which skips entries already
     * present by equals.
     */
    private static List<TrueConfListener.ConferenceEventsCallback> callTrueConfCallbacks = new ArrayList();
    private static List<TrueConfListener.ChatEventsCallback> chatTrueConfCallbacks = new ArrayList();
    private static List<TrueConfListener.LoginEventsCallback> loginTrueConfCallbacks = new ArrayList();
    private static List<TrueConfListener.ServerStatusEventsCallback> serverTrueConfCallbacks = new ArrayList();
    private static List<TrueConfListener.UserStatusEventsCallback> userTrueConfCallbacks = new ArrayList();
    /**
     * Set by provideCallEventObserver and cleared by unbindCallEventObserver or stop; acceptCall
     * reads it.
     */
    private CallEventObserver callEventObserver;
    private boolean clientStarted = false;
    private View customButton;
    /**
     * Set after the first onLogout is delivered and reset by onLogin.
     */
    private boolean isLogoutMade = false;
    /**
     * Tracks only the last muteMicrophone call; the audio hardware is never queried back.
     */
    private boolean isMuted = false;
    /**
     * Defaults to true until a start call stores the caller's choice.
     */
    private boolean isNeedCheckPermission = true;
    /**
     * Weak, so a fragment supplied by the host can be collected; the getters then fall back to a
     * new default fragment.
     */
    private WeakReference<Fragment> placeCallFragment;
    private PreferencesManager preferencesManager;
    private WeakReference<Fragment> receiveCallFragment;

    /**
     * Holder idiom: SDK_INSTANCE is created when getInstance first touches this class, and JVM
     * class initialisation makes that creation happen once.
     */
    static class InstanceHolder {
        static final TrueConfSDK SDK_INSTANCE = new TrueConfSDK();
    }

    private TrueConfSDK() {
    }

    /**
     * Each applyFunctionFor helper calls func on every non-null callback of its kind, in
     * registration order.
     */
    private void applyFunctionForServerStatus(Func<TrueConfListener.ServerStatusEventsCallback> func) {
        for (TrueConfListener.ServerStatusEventsCallback obj : serverTrueConfCallbacks) {
            if (obj != null) {
                func.apply(obj);
            }
        }
    }

    private void applyFunctionForUserStatus(Func<TrueConfListener.UserStatusEventsCallback> func) {
        for (TrueConfListener.UserStatusEventsCallback obj : userTrueConfCallbacks) {
            if (obj != null) {
                func.apply(obj);
            }
        }
    }

    private void applyFunctionForCall(Func<TrueConfListener.ConferenceEventsCallback> func) {
        for (TrueConfListener.ConferenceEventsCallback obj : callTrueConfCallbacks) {
            if (obj != null) {
                func.apply(obj);
            }
        }
    }

    private void applyFunctionForLogin(Func<TrueConfListener.LoginEventsCallback> func) {
        for (TrueConfListener.LoginEventsCallback obj : loginTrueConfCallbacks) {
            if (obj != null) {
                func.apply(obj);
            }
        }
    }

    private void applyFunctionForChat(Func<TrueConfListener.ChatEventsCallback> func) {
        for (TrueConfListener.ChatEventsCallback obj : chatTrueConfCallbacks) {
            if (obj != null) {
                func.apply(obj);
            }
        }
    }

    public static TrueConfSDK getInstance() {
        return InstanceHolder.SDK_INSTANCE;
    }

    private String obtainDisplayName(String userId) {
        return LibUtils.getInstance().getDisplayName(userId);
    }

    /**
     * Builds the two candidate paths dataDir/lib/libTrueConf.so and
     * dataDir/lib/arm64/libTrueConf.so without checking that either exists.
     */
    private static Pair<File, File> getCustomNativeLibs() {
        File libDir = new File(App.getAppContext().getApplicationInfo().dataDir, "lib");
        File file = new File(libDir, "libTrueConf.so");
        return new Pair<>(file, new File(libDir, "arm64/libTrueConf.so"));
    }

    /**
     * Created lazily from the app context, so App.AppContext must already be set; unbind drops it
     * and the next call rebuilds it.
     */
    private PreferencesManager getPreferencesManager() {
        if (this.preferencesManager == null) {
            this.preferencesManager = new PreferencesManager(App.getAppContext());
        }
        return this.preferencesManager;
    }

    private void initLibs(Context context) {
        App.AppContext = context;
        App.handler = new LightHandler();
        // Wrapped as a Command and executed only after updatePreferences, so init runs against
        // refreshed preferences and the context and handler stored just above.
        Command initCommand = () -> AppStatesExecutor.getInstance().runInit(App.getAppState());
        getPreferencesManager().updatePreferences();
        initCommand.execute();
    }

    /**
     * On a first start the managers are built and init runs before hosts are set. On a restart
     * only the hosts change and a reconnect is made; a null serverList is passed straight to setHosts.
     */
    private void startSDK(Context context, String serverList) {
        Log.e("TrueConfSDK", "version :1.3.3.79");
        if (isClientStarted()) {
            App.setHosts(serverList);
            App.connectToServer();
        } else {
            new ConferenceManager();
            initLibs(context);
            App.setHosts(serverList);
        }
        // Checked on both paths, so a saved log preference restarts log capture on every start.
        if (getPreferencesManager().isSaveSystemLog()) {
            startSavingLogs();
        }
    }

    /**
     * The listener lists are left untouched, so listeners stay registered across stop and a later
     * start.
     */
    private void unbind() {
        unbindCallEventObserver();
        this.preferencesManager = null;
    }

    /**
     * Sends 0 to the observer when accept is true and 1 when false. Returns false if no observer is
     * bound, such as after stop().
     */
    public boolean acceptCall(boolean accept) {
        CallEventObserver observer = this.callEventObserver;
        if (observer == null) {
            return false;
        }
        return observer.apply(!accept ? 1 : 0);
    }

    public void acceptRecord(boolean accept, String userId) {
        if (!accept) {
            App.getManagers().getAppLogic().getJniManager().RejectRecordRequest(userId);
        } else {
            App.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(userId);
        }
    }

    /**
     * A null view is ignored, so once a button is set it cannot be cleared through this method.
     */
    public void addCustomButton(View view) {
        if (view != null) {
            this.customButton = view;
        }
    }

    /**
     * An object implementing several callback interfaces is added to each matching list. An object
     * implementing none is ignored, and a repeat call adds nothing.
     */
    public void addTrueconfListener(@NonNull Object listener) {
        if ((listener instanceof TrueConfListener.UserStatusEventsCallback) && !userTrueConfCallbacks.contains(listener)) {
            userTrueConfCallbacks.add((TrueConfListener.UserStatusEventsCallback) listener);
        }
        if ((listener instanceof TrueConfListener.ConferenceEventsCallback) && !callTrueConfCallbacks.contains(listener)) {
            callTrueConfCallbacks.add((TrueConfListener.ConferenceEventsCallback) listener);
        }
        if ((listener instanceof TrueConfListener.LoginEventsCallback) && !loginTrueConfCallbacks.contains(listener)) {
            loginTrueConfCallbacks.add((TrueConfListener.LoginEventsCallback) listener);
        }
        if ((listener instanceof TrueConfListener.ServerStatusEventsCallback) && !serverTrueConfCallbacks.contains(listener)) {
            serverTrueConfCallbacks.add((TrueConfListener.ServerStatusEventsCallback) listener);
        }
        if ((listener instanceof TrueConfListener.ChatEventsCallback) && !chatTrueConfCallbacks.contains(listener)) {
            chatTrueConfCallbacks.add((TrueConfListener.ChatEventsCallback) listener);
        }
    }

    /**
     * Differs from joinConf only in the last argument to makeCall: false here, true there.
     */
    public boolean callTo(String userId) {
        return ContactActions.makeCall(App.getAppContext(), userId, false, false);
    }

    /**
     * Muted here means disabled, the inverse of isCameraEnabled.
     */
    public boolean cameraMuted() {
        return !App.getManagers().getHardware().getVideo().isCameraEnabled();
    }

    /**
     * Returns the server name as SafeIdn.toASCII converts it; nothing else is checked here.
     */
    public String checkServer(String server) {
        return SafeIdn.toASCII(server);
    }

    /**
     * server must be non-null, since trim is called on it. The trimmed value is saved before
     * updateServerConnection runs, and the select-server flag is cleared afterwards.
     */
    public void connectToServer(String server) {
        String trimmedServer = server.trim();
        getPreferencesManager().putServerIp(trimmedServer);
        App.getManagers().getAppLogic().getConnectionChangesHandler().updateServerConnection();
        App.getManagers().getAppLogic().getLoginFormsStateHelper().setSelectServer(false);
    }

    public void endConference() {
        applyFunctionForCall(callback -> callback.onConferenceEnd());
    }

    public Context getAppContext() {
        return App.getAppContext();
    }

    /**
     * Returns a fresh LightHandler on each call, not the one initLibs stored in App.handler.
     */
    public LightHandler getHandler() {
        return new LightHandler();
    }

    public String getMyId() {
        return UserInfoProvider.getMyId();
    }

    public String getMyName() {
        return UserInfoProvider.getDisplayName();
    }

    /**
     * Returns the host's fragment while the weak reference still holds it. Before any set, or
     * after it is collected, a new PlaceCallFragment is built on every call;
     * getReceiveCallFragment works the same way.
     */
    public Fragment getPlaceCallFragment() {
        WeakReference<Fragment> weakReference = this.placeCallFragment;
        return (weakReference == null || weakReference.get() == null) ? new PlaceCallFragment() : this.placeCallFragment.get();
    }

    public Fragment getReceiveCallFragment() {
        WeakReference<Fragment> weakReference = this.receiveCallFragment;
        return (weakReference == null || weakReference.get() == null) ? new ReceiveCallFragment() : this.receiveCallFragment.get();
    }

    /**
     * Maps the contact's numeric peer status through UserStatus onto the public enum. UNDEFINED
     * and any unlisted type both give userUndef, while PUBLIC, VIP_PUBLIC and MULTIHOST give
     * userBusy1 to userBusy3.
     */
    public tUserPresStatus getUserStatus(String userId) {
        int peerStatus = MyProfile.getContacts().getPeerStatus(userId);
        switch (UserStatus.getType(peerStatus)) {
            case UNDEFINED:
                return tUserPresStatus.userUndef;
            case INVALID:
                return tUserPresStatus.userUnknown;
            case LOGOFF:
                return tUserPresStatus.userOffline;
            case ONLINE:
                return tUserPresStatus.userOnline;
            case BUSY:
                return tUserPresStatus.userBusy;
            case PUBLIC:
                return tUserPresStatus.userBusy1;
            case VIP_PUBLIC:
                return tUserPresStatus.userBusy2;
            case MULTIHOST:
                return tUserPresStatus.userBusy3;
            default:
                return tUserPresStatus.userUndef;
        }
    }

    /**
     * Passes true only when the call state is CONFERENCE and false otherwise.
     */
    public boolean hangup() {
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.CONFERENCE) {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(true);
        }
        return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
    }

    /**
     * all is honoured only while in a conference; otherwise false is always passed.
     */
    public boolean hangup(boolean all) {
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.CONFERENCE) {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(all);
        }
        return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
    }

    public boolean isClientStarted() {
        return this.clientStarted;
    }

    public boolean isConnectedToServer() {
        return UserInfoProvider.isConnectedToServer();
    }

    /**
     * Any native state value of 5 or above counts as in conference; for example 4 gives false and
     * 5 gives true.
     */
    public boolean isInConference() {
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 5;
    }

    public boolean isLoggedIn() {
        return UserInfoProvider.isLoggedIn();
    }

    public boolean isNeedCheckPermission() {
        return this.isNeedCheckPermission;
    }

    public boolean joinConf(String conferenceId) {
        return ContactActions.makeCall(App.getAppContext(), conferenceId, false, true);
    }

    public boolean loginAs(String id, String password, boolean isSilent, boolean isReconnect) {
        return LoginCallback.loginUser(id, password, isSilent, isReconnect);
    }

    /**
     * Always passes false to logOut.
     */
    public boolean logout() {
        return LibUtils.getInstance().logOut(false);
    }

    /**
     * Reports the flag kept by muteMicrophone, so it stays false until that method is called.
     */
    public boolean microphoneMuted() {
        return this.isMuted;
    }

    /**
     * mute is inverted: muting the camera means disabling it.
     */
    public void muteCamera(boolean mute) {
        App.getManagers().getHardware().getVideo().setCameraState(!mute, true);
    }

    /**
     * The recorder is muted before the flag is updated, so the flag changes only after the
     * hardware call returns.
     */
    public void muteMicrophone(boolean mute) {
        App.getManagers().getHardware().getAudio().muteRecorder(mute);
        this.isMuted = mute;
    }

    @Nullable
    public View obtainCustomButton() {
        return this.customButton;
    }

    /**
     * Each call-event method resolves the display name inside the lambda, so the lookup repeats
     * once per registered callback.
     */
    public void onAccept(String userId) {
        applyFunctionForCall(callback -> callback.onAccept(userId, obtainDisplayName(userId)));
    }

    public void onChatMessageReceived(String fromUserId, String fromUserName, String text, String toUserId) {
        applyFunctionForChat(callback -> callback.onChatMessageReceived(fromUserId, fromUserName, text, toUserId));
    }

    public void onInvite(String userId) {
        applyFunctionForCall(callback -> callback.onInvite(userId, obtainDisplayName(userId)));
    }

    /**
     * Listeners are notified first, and the flag is reset whether isLogged is true or false, so a
     * later onLogout is delivered again.
     */
    public void onLogin(boolean isLogged, String userId) {
        applyFunctionForLogin(callback -> callback.onLogin(isLogged, userId));
        this.isLogoutMade = false;
    }

    /**
     * A second onLogout with no onLogin in between is dropped, so listeners hear one logout per
     * login.
     */
    public void onLogout() {
        if (!this.isLogoutMade) {
            applyFunctionForLogin(TrueConfListener.LoginEventsCallback::onLogout);
            this.isLogoutMade = true;
        }
    }

    public void onServerStatus(boolean connected, String host, int port) {
        applyFunctionForServerStatus(callback -> callback.onServerStatus(connected, host, port));
    }

    /**
     * The work is handed to ExternalSchemeHelperService as an intent started on the app context,
     * the same route scheduleLoginAs takes.
     */
    public void parseProtocolLink(String schemeSpecificPart) {
        App.getAppContext().startService(ExternalSchemeHelperService.generateIntent(App.getAppContext(), schemeSpecificPart, 0));
    }

    public void provideCallEventObserver(CallEventObserver observer) {
        this.callEventObserver = observer;
    }

    public void recordRequest(String userId) {
        applyFunctionForCall(callback -> callback.onRecordRequest(userId, obtainDisplayName(userId)));
    }

    public void reject(String userId) {
        applyFunctionForCall(callback -> callback.onReject(userId, obtainDisplayName(userId)));
    }

    public void rejectByTimeout(String userId) {
        applyFunctionForCall(callback -> callback.onRejectTimeout(userId, obtainDisplayName(userId)));
    }

    /**
     * Removes the object from every list whose interface it implements; removing an absent entry
     * does nothing.
     */
    public void removeTrueconfListener(@NonNull Object listener) {
        if (listener instanceof TrueConfListener.UserStatusEventsCallback) {
            userTrueConfCallbacks.remove(listener);
        }
        if (listener instanceof TrueConfListener.ConferenceEventsCallback) {
            callTrueConfCallbacks.remove(listener);
        }
        if (listener instanceof TrueConfListener.LoginEventsCallback) {
            loginTrueConfCallbacks.remove(listener);
        }
        if (listener instanceof TrueConfListener.ServerStatusEventsCallback) {
            serverTrueConfCallbacks.remove(listener);
        }
        if (listener instanceof TrueConfListener.ChatEventsCallback) {
            chatTrueConfCallbacks.remove(listener);
        }
    }

    /**
     * The arguments are passed to the provider in its own order.
     */
    public void scheduleLoginAs(String login, String password, boolean encryptPassword, String callTo, boolean autoClose, boolean loginTemp, boolean loginForce, String domain, String serverList, boolean isConference) {
        Intent generateIntent = ExternalSchemeHelperService.generateIntent(App.getAppContext(), ExternalSchemeSpecificPartProvider.provide(callTo, login, password, domain, serverList, encryptPassword, autoClose, loginForce, loginTemp, isConference), 0);
        App.getAppContext().startService(generateIntent);
    }

    /**
     * A blank peer is allowed only in a multistream conference. An empty userId there sends to the
     * conference group, while a non-empty userId goes to that peer. For example, "  " in multistream
     * passes the check but is not empty, so it goes to sendChatMessage.
     */
    public boolean sendChatMessage(String userId, String text) {
        if (!userId.trim().isEmpty() || JniConferenceType.getCurrentType() == JniConferenceType.CT_MULTISTREAM) {
            return userId.isEmpty() ? LibUtils.getInstance().sendChatGroupMessage(text, App.getManagers().getAppLogic().getJniManager().GetConferenceSID()) : LibUtils.getInstance().sendChatMessage(userId, text);
        }
        return false;
    }

    public void serverStateChanged() {
        applyFunctionForServerStatus(TrueConfListener.ServerStatusEventsCallback::onServerStateChanged);
    }

    /**
     * A null fragment keeps the previous reference rather than clearing it, so the default
     * fragment is returned only once the held one is collected.
     */
    public <T extends Fragment> void setPlaceCallFragment(@Nullable T fragment) {
        if (fragment != null) {
            this.placeCallFragment = new WeakReference<>(fragment);
        }
    }

    public <T extends Fragment> void setReceiveCallFragment(@Nullable T fragment) {
        if (fragment != null) {
            this.receiveCallFragment = new WeakReference<>(fragment);
        }
    }

    /**
     * clientStarted is set only after startSDK returns, so startSDK reads the previous value to
     * choose between first start and restart. If startSDK throws, the flag is left unchanged.
     */
    @MainThread
    public void start(Context context, String serverList, boolean checkPermission) {
        this.isNeedCheckPermission = checkPermission;
        startSDK(context, serverList);
        this.clientStarted = true;
    }

    /**
     * Same as the three-argument start with a null server list, which setHosts receives as is.
     */
    @MainThread
    public void start(Context context, boolean checkPermission) {
        this.isNeedCheckPermission = checkPermission;
        startSDK(context, null);
        this.clientStarted = true;
    }

    public void startConference() {
        applyFunctionForCall(callback -> callback.onConferenceStart());
    }

    /**
     * The preference is stored first, so the next start resumes logging. A new log file is
     * prepared before capture starts, and native file logging is then set to the default and debug
     * levels.
     */
    public void startSavingLogs() {
        getPreferencesManager().putSaveSystemLog(true);
        App.getManagers().getUtils().getLogcat().prepareNewLogFile();
        App.getManagers().getUtils().getLogcat().start(null);
        App.getManagers().getAppLogic().getJniManager().FileLogSetLevels(LogType.ANDROID_LOG_DEFAULT.toInt(), LogType.ANDROID_LOG_DEBUG.toInt());
    }

    /**
     * Native file logging is closed before the stop sequence runs for the current app state.
     * unbind follows, and the flag is cleared last.
     */
    @MainThread
    public void stop() {
        App.getManagers().getAppLogic().getJniManager().FileLogClose();
        AppStatesExecutor.getInstance().runStop(App.getAppState());
        unbind();
        this.clientStarted = false;
    }

    /**
     * Logcat capture stops before the log files are zipped into logs.zip and copied from cache to
     * external storage. Native log levels then go back to the library defaults.
     */
    public void stopSavingLogs() {
        getPreferencesManager().putSaveSystemLog(false);
        App.getManagers().getUtils().getLogcat().stop();
        AppFilesHelper.collectFiles(LOGS_ZIP_FILE_NAME, new LogsFilenameFilter(), null);
        AppFilesHelper.copyToExternalStorageFromCache(new String[]{LOGS_ZIP_FILE_NAME});
        App.getManagers().getAppLogic().getJniManager().FileLogSetLevels(LogType.JNILIB_LOG_DEFAULT.toInt(), LogType.JNILIB_LOG_DEFAULT.toInt());
    }

    public void unbindCallEventObserver() {
        this.callEventObserver = null;
    }

    /**
     * Each callback gets a status computed afresh by getUserStatus at delivery time.
     */
    public void userStatusChanged(String userId) {
        applyFunctionForUserStatus(callback -> callback.onUserStatusUpdate(userId, getUserStatus(userId)));
    }
}
