/*
 * Chooses which login-related screen state applies by passing login, network and server status
 * through a transition table. getState gathers those inputs, downgrades a connected server
 * according to the JNI manager's FSM state, and passes everything with the select-server flag to
 * LogginFormsStates.getNewState. The current state lives in a static AtomicReference inside the
 * enum, so each getState call may change it and later results depend on earlier calls.
 * resetFormStates puts it back to IDLE, and one shared instance is handed out by getInstance.
 */
package com.vc.model;

import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerState;
import com.vc.interfaces.ILoginFormsStateHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class LoginFormsStateHelper implements ILoginFormsStateHelper {

    /**
     * The result depends on the current state as well as the inputs. With the same inputs (online,
     * logged out, CONNECTING), IDLE stays IDLE, while NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE moves to
     * NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED.
     */
    public static enum LogginFormsStates {
        IDLE,
        NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE,
        NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED,
        NOT_LOGGED_IN_SELECT_SERVER,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED,
        LOGGED_IN;

        /**
         * Shared by all callers. It starts at IDLE and resetFormStates sets it back to IDLE.
         */
        private static final AtomicReference<LogginFormsStates> state = new AtomicReference<LogginFormsStates>(IDLE);

        /**
         * Every branch checks the rules in the same order. Logged in with server CONNECTED gives
         * LOGGED_IN; otherwise offline gives NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE; otherwise a
         * pending server selection gives NOT_LOGGED_IN_SELECT_SERVER; otherwise the server state
         * picks a form. Where a rule leads to the state already held, the branch just breaks, and
         * the state read after the switch is returned.
         */
        private static LogginFormsStates getNewState(boolean loggedIn, boolean online, ServerState connectionState, boolean selectServer) {
            switch (state.get()) {
                case NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE:
                    // Going offline here keeps this state through break instead of setting it
                    // again.
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        break;
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            // This is the only way into
                            // NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED: the network came
                            // back while the server is still connecting, so the splash stays
                            // instead of a form.
                            case CONNECTING:
                                state.set(NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED);
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            default:
                                break;
                        }
                    break;
                case IDLE:
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            // From IDLE, a connecting server changes nothing. IDLE is returned
                            // until the server reports CONNECTED or DISCONNECTED.
                            case CONNECTING:
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            default:
                                break;
                        }
                    break;
                case NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED:
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            // Stays on the splash while the server is still connecting.
                            case CONNECTING:
                            default:
                                break;
                        }
                    break;
                case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED:
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            // A reconnect attempt from the disconnected form leads to the
                            // not-connected form, not back to the splash.
                            case CONNECTING:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                                break;
                            case DISCONNECTED:
                            default:
                                break;
                        }
                    break;
                case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED:
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTING:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            case CONNECTED:
                            default:
                                break;
                        }
                    break;
                case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED:
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            case CONNECTING:
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            default:
                                break;
                        }
                    break;
                case LOGGED_IN:
                    // Staying logged in and connected keeps LOGGED_IN. Losing either one goes
                    // through the usual rules; for example, logged out with server CONNECTED gives
                    // NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED.
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        break;
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        state.set(NOT_LOGGED_IN_SELECT_SERVER);
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            case CONNECTING:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            default:
                                break;
                        }
                    break;
                // Held while the select-server flag stays set. Clearing the flag lets the server
                // state pick a form on the next call.
                case NOT_LOGGED_IN_SELECT_SERVER:
                    if (loggedIn && connectionState == ServerState.CONNECTED)
                        state.set(LOGGED_IN);
                    else if (!online)
                        state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                    else if (selectServer)
                        break;
                    else
                        switch (connectionState) {
                            case CONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                                break;
                            case CONNECTING:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                                break;
                            case DISCONNECTED:
                                state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                                break;
                            default:
                                break;
                        }
                    break;
            }
            return state.get();
        }
    }

    /**
     * Holder idiom: the instance is created when this nested class is initialized on the first
     * getInstance call, and the JVM runs that initialization once.
     */
    private static class SingletonHolder {
        public static final LoginFormsStateHelper HOLDER_INSTANCE = new LoginFormsStateHelper();
    }

    public static LoginFormsStateHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    final static private String TAG = LoginFormsStateHelper.class.getSimpleName();
    /**
     * Read on each getState call. Only the logged-in-and-connected rule and the offline rule take
     * priority over it.
     */
    private final AtomicBoolean mSelectServer = new AtomicBoolean(false);

    @Override
    public LogginFormsStates getState() {
        boolean loggedIn = MyProfile.isAuthorized();
        boolean online = App.getManagers().getAppLogic().getCheckNetworkHelper().isInInet();
        ServerState connectionState = App.getManagers().getAppLogic().getConnectionChangesHandler().getServerState();
        // Logs the inputs at error level only when the isShowLoginFormsSwitchState config flag is
        // set.
        if (App.getConfig().isShowLoginFormsSwitchState)
            Log.e(TAG, "getState loggedIn=" + loggedIn + " online = " + online + " serverState = " + connectionState + " selectServer = " + mSelectServer.get());
        if (connectionState == ServerState.CONNECTED) {
            // the server still counts as connecting until the FSM state reaches 2
            int fsmState = App.getManagers().getAppLogic().getJniManager().GetFSMState();
            if (fsmState < 2)
                connectionState = ServerState.CONNECTING;
        }
        return LogginFormsStates.getNewState(loggedIn, online, connectionState, mSelectServer.get());
    }

    @Override
    public void resetFormStates() {
        // The next getState applies the IDLE rules, so a server that is still connecting then
        // leaves the state at IDLE rather than showing the splash.
        LogginFormsStates.state.set(LogginFormsStates.IDLE);
    }

    @Override
    public void setSelectServer(boolean newSelectServerState) {
        // Takes effect on the next getState call; the state is not recomputed here.
        mSelectServer.set(newSelectServerState);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }
}
