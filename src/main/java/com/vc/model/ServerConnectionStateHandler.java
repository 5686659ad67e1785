/*
 * Keeps the app's view of the server connection and login, and turns native callbacks into
 * app-wide notifications. Connection state, login state, server type and the keep-alive and
 * old-client flags live in atomic fields. connectToServer and the EventBus handlers set them, and
 * the getters read them. connectToServer resets the state to connecting and asks the native layer
 * to connect, either to the service or to a parsed host and port. The native side answers later
 * with server-update, login, property and unavailable events. Each handler updates state and
 * preferences, posts through notifyAboutChanges and refreshes the app-state notification. One
 * shared instance is created lazily by getInstance.
 */
package com.vc.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventLogin;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventServerPropertyUpdate;
import com.vc.intent.EventServerUnavailable;
import com.vc.intent.EventServerUpdate;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.utils.network.SafeIdn;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ServerConnectionStateHandler extends ContextWrapper implements IConnectionChangesHandler {

	private static final boolean PRINT_LOG = true;

    private final PreferencesManager pm;
	private final AtomicBoolean mOldClient;
	/**
	 * Copied from each server-update event before it is processed.
	 */
	private final AtomicBoolean mKeepAlive;
	private final AtomicReference<ServerState> mServerState;
	private final AtomicReference<AppLoginState> mLoginState;
	private final AtomicReference<ServerType> mServerType;
	private final AtomicBoolean mIsServerChange;
	/**
	 * Kind of login expected next; read when a login succeeds and reset to NONE after each login
	 * result that is handled without throwing.
	 */
	private final AtomicReference<FutureLoginType> mFutureLoginType;
    private final ExternalInitiatedLoginStateHolder externalInitiatedLoginState;

	private static final String TAG = ServerConnectionStateHandler.class.getSimpleName();
	/**
	 * Error value for events that carry no error; onServerUpdate also substitutes it for the
	 * result code after a successful handshake.
	 */
	private static final int NO_ERROR = -1;

	@Override
	public void configureManager() {
		//empty
	}

	@Override
	public void startManager() {
		//empty
	}

	@Override
	public void stopManager() {
		//empty
	}

	/**
	 * Starts as CONNECTING, NOT_COMPLETED and ONLINE_SERVICE, then registers on the default
	 * EventBus so the onEventMainThread handlers begin receiving events.
	 */
	public ServerConnectionStateHandler(Context context) {
		super(context);
        pm = new PreferencesManager(App.getAppContext());
		mOldClient = new AtomicBoolean(false);
		mIsServerChange = new AtomicBoolean(false);
		mKeepAlive = new AtomicBoolean(false);
		mServerState = new AtomicReference<>(ServerState.CONNECTING);
		mLoginState = new AtomicReference<>(AppLoginState.NOT_COMPLETED);
		mServerType = new AtomicReference<>(ServerType.ONLINE_SERVICE);
		mFutureLoginType = new AtomicReference<>(FutureLoginType.NONE);
        externalInitiatedLoginState = new ExternalInitiatedLoginStateHolder();
		listenCallbacks();
	}

	@Override
	public ServerType getServerType() {
		return mServerType.get();
	}

	private void listenCallbacks() {
		// Registering the same object twice throws, with the message taken from string resources.
		if (EventBus.getDefault().isRegistered(this)) {
			throw new IllegalStateException(getApplicationContext().getResources().getString(R.string.exception_eventbus));
		}
		EventBus.getDefault().register(this);
	}

	private void notListenCallbacks() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void finalize() throws Throwable {
		notListenCallbacks();
		super.finalize();
	}

	public boolean isDisconnected() {
		return mServerState.get() == ServerState.DISCONNECTED;
	}

    @Override
    public boolean isConnected() {
        return mServerState.get() == ServerState.CONNECTED;
    }

	@Override
	public boolean isConnectedInOnlineMode() {
		// Reads the native state machine directly instead of mServerState, so the result can
		// disagree with isConnected.
		return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 2;
	}

	public boolean isConnecting() {
		return mServerState.get() == ServerState.CONNECTING;
	}

	@Override
	public boolean isOldClient() {
		return mOldClient.get();
	}

    @Override
    public AppLoginState getLoginState() {
        return mLoginState.get();
    }

	public boolean isLoggedInState() {
		return mLoginState.get() == AppLoginState.LOGGED_IN;
	}

	@Override
	public boolean isLoggedInOnlineMode() {
		// Like isConnectedInOnlineMode, this asks the native layer rather than the cached
		// mLoginState, so it can differ from isLoggedInState.
		return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 3;
	}

	@Override
	public void resetConnectionStates() {
		mServerState.set(ServerState.CONNECTING);
		mLoginState.set(AppLoginState.NOT_COMPLETED);
	}

	@Override
	public void toLoginNotCompletedState() {
		mLoginState.set(AppLoginState.NOT_COMPLETED);
	}

	@Override
	public void toLoginInProcessState() {
		mLoginState.set(AppLoginState.IN_PROCESS);
	}

	@Override
	public void toLoggedInState() {
		mLoginState.set(AppLoginState.LOGGED_IN);
	}

	@Override
	public ServerState getServerState() {
		return mServerState.get();
	}

	@Override
	public boolean isServerChange() {
		return mIsServerChange.get();
	}

	@Override
	public void setServerChange(boolean isChanged) {
		mIsServerChange.set(isChanged);
	}

	@Override
	public boolean isKeepAlive() {
		return mKeepAlive.get();
	}

	@Override
	public void setFutureLoginType(FutureLoginType futureLoginType) {
		mFutureLoginType.set(futureLoginType);
	}

	private Pair<String, String> getLoginInfo(String myId) {
		Pair<String, String> loginInfo = null;
		try {
			String[] logins = myId.split("@");
			String userName = logins[0];
			String domain = logins[1];
			if (logins.length == 2 && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(domain)) {
				loginInfo = new Pair<>(userName, domain);
			}
		} catch (Exception e) {
			//ignore
		}
		return loginInfo;
	}

	/**
	 * The invite-shown flag is recorded only for ONLINE_SERVICE servers and only when a FACEBOOK
	 * login was expected.
	 */
	private void onLoggedIn(String myId) {
		if (getServerType() == ServerType.ONLINE_SERVICE) {
			afterLoginSpam(myId);
		}
	}

	private void afterLoginSpam(String loginToShowInvite) {
        final FutureLoginType futureLoginType = mFutureLoginType.get();
		if (futureLoginType == FutureLoginType.FACEBOOK) {
			pm.putInviteShownForLogin(loginToShowInvite);
		}
	}

    /**
     * Reloads social settings and posts NEW_PROPERTIES without touching connection or login state.
     */
    private void onPropertiesUpdated() {
        PropertiesChecker.showPropertiesForDebugIfNeed();
        MyProfile.loadSocialSettings();
        notifyAboutChanges(ConnectionEvents.NEW_PROPERTIES, NO_ERROR);
    }

    private void onServerUnavailable() {
        // The state is set before notifying, so listeners that query isDisconnected during the
        // event already see true.
        mServerState.set(ServerState.DISCONNECTED);
        Log.i("BusEvent", "SendBrodcast ServerUnavaliable");

        notifyAboutChanges(ConnectionEvents.SERVER_UNAVAILABLE, NO_ERROR);
        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    /**
     * Each connection and login change goes through here: an event on the default EventBus, then a
     * call to the SDK singleton.
     */
    private void notifyAboutChanges(ConnectionEvents connectEvent, int error) {
        EventBus.getDefault().post(new EventServerConnectionStateChanged(connectEvent, error));
		TrueConfSDK.getInstance().serverStateChanged();
    }

	@Override
	public void updateServerConnection() {
		// connectToServer always returns true, so this sets the server-change flag to true on
		// every call.
		boolean newServer = connectToServer(pm.getServerIp());
		mIsServerChange.set(newServer);
	}

	/**
	 * Login state is reset and CONNECTING_STARTED is posted before the native call. The server
	 * string is saved as the last attempt even when empty. A null or empty server connects to the
	 * default service.
	 */
	public boolean connectToServer(String server) {
		boolean newServer = true;
		mServerState.set(ServerState.CONNECTING);
		mLoginState.set(AppLoginState.NOT_COMPLETED);
		notifyAboutChanges(ConnectionEvents.CONNECTING_STARTED, NO_ERROR);
		pm.putLastPerformConnectionServer(server);
		if ((server == null || server.length() == 0)) {
			App.getManagers().getAppLogic().getJniManager().ConnectService();
		} else {
			// The defaults are port 4307 and the whole string as host. "host:5000" gives host
			// "host" and port 5000. "host:abc" and "a:b:c" keep the whole string as host with port
			// 4307.
			int port = 4307;
			String host = server;
			if (server.contains(":")) {
				String[] dataServer = server.split(":");
				if (dataServer.length == 2) {
					int tmpPort = -1;
					try {
						tmpPort = Integer.parseInt(dataServer[1]);
					} catch (Exception e) {
						//ignore
					}
					if (tmpPort >= 0 && tmpPort <= 99999) {
						port = tmpPort;
						host = dataServer[0];
					}
				}
			}
			if (App.getConfig().isDebug) {
				android.util.Log.e("Connect to server", "server: " + host + " port: " + port);
			}

			// Only the host part is converted to its ASCII IDN form before it goes to the native
			// layer.
			String serverEncode = SafeIdn.toASCII(host);
			if (App.getConfig().isDebug) {
				android.util.Log.e("Connect to server", "server: " + host + " serverEncode: " + serverEncode + " port: " + port);
			}

			App.getManagers().getAppLogic().getJniManager().ConnectServer(serverEncode, port);
			// Only this branch stores the string as the custom server, in its original unsplit
			// form.
			pm.putCustomServer(server);
		}
		App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
		return newServer;
	}

    public void onEventMainThread(EventLogin event) {
        if (PRINT_LOG) {
            Log.i(TAG, "Recive EventLogin");
        }
        onLogin(event.getUserId(), event.getLoginResult(), event.getCookie(), event.getUid());
    }

    public void onEventMainThread(EventServerUpdate event) {
        if (PRINT_LOG) {
            Log.i(TAG, "Recive EventServerUpdate");
        }
        // The old-client flag is true only for HANDSHAKE_ERROR_OLD_CLIENT, and it is set before
        // onServerUpdate posts, so listeners already see it.
        mOldClient.set(event.getResult() == TransportCallback.ServerUpdateResults.HANDSHAKE_ERROR_OLD_CLIENT.toInt());
        mKeepAlive.set(event.isKeepAlive());
        onServerUpdate(ServerType.getType(event.getServerType()), event.getResult(), event.isAutologin());
    }

    public void onEventMainThread(EventServerUnavailable event) {
        if (PRINT_LOG) {
            Log.i(TAG, "Recive EventServerUnavailable");
        }
        onServerUnavailable();
    }

    public void onEventMainThread(EventServerPropertyUpdate event) {
        if (PRINT_LOG) {
            Log.i(TAG, "Recive EventServerPropertyUpdate");
        }
        onPropertiesUpdated();
    }

	@SuppressWarnings("unused")
	public void onLogin(String myId, int loginResult, String cookie, String uid) {
		if (App.getConfig().isDebug) {
			Log.e(TAG, "OnLogin myId = " + myId + " result = " + loginResult);
		}
		ConnectionEvents connectEvent;
		// Result codes map to connection events; any code not listed falls through to LOGIN_FILED.
		if (loginResult == LoginCallback.LoginResult.SILENT_REJECT_LOGIN.toInt() || loginResult == LoginCallback.LoginResult.USER_DISABLED.toInt()) {
			connectEvent = ConnectionEvents.USER_DISABLED;
		} else if (loginResult == LoginCallback.LoginResult.ACCESS_DENIED.toInt()) {
			connectEvent = ConnectionEvents.LOGIN_FILED;
		} else if (loginResult == LoginCallback.LoginResult.LICENSE_USER_LIMIT.toInt()) {
			connectEvent = ConnectionEvents.LISENCE_USER_LIMIT;
		} else if (loginResult == LoginCallback.LoginResult.INVALID_CLIENT_TYPE.toInt()) {
			connectEvent = ConnectionEvents.INVALID_CLIENT_TYPE;
		} else if (loginResult == LoginCallback.LoginResult.USER_LOGGEDIN_OK.toInt() || loginResult == LoginCallback.LoginResult.USER_ALREADY_LOGGEDIN.toInt()) {
			// An empty id on success throws before anything is posted, so no event goes out and
			// the future login type is not reset.
			if (TextUtils.isEmpty(myId)) {
				throw new IllegalArgumentException("MyId is empty or null");
			}
			onLoggedIn(myId);
			connectEvent = ConnectionEvents.LOGIN_OK;
		} else {
			connectEvent = ConnectionEvents.LOGIN_FILED;
		}
		notifyAboutChanges(connectEvent, NO_ERROR);
		// The reset comes after onLoggedIn has read the FACEBOOK type; doing it earlier would skip
		// the invite flag.
		mFutureLoginType.set(FutureLoginType.NONE);
		App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
	}

	@SuppressWarnings("unused")
	public void onServerUpdate(ServerType serverType, int result, boolean autologin) {
        if (PRINT_LOG) {
            Log.e(TAG, "SC OnServerUpdate result = " + result + " autologin = " + autologin + " type = " + serverType);
        }

		boolean updateOk = result == TransportCallback.ServerUpdateResults.HANDSHAKE_OK.toInt();

		pm.putBackupFlag(autologin);
		mServerType.set(serverType);
		// The raw handshake code is stored before a success replaces it with NO_ERROR.
		pm.putLastServerConnectionError(result);
		ConnectionEvents connectEvent;
		if (updateOk) {
			mServerState.set(ServerState.CONNECTED);
			MyProfile.loadSocialSettings();
			connectEvent = ConnectionEvents.SERVER_UPDATE;
            result = NO_ERROR;
		} else {
			mServerState.set(ServerState.DISCONNECTED);
			connectEvent = ConnectionEvents.SERVER_UPDATE;
		}
		// Both outcomes post SERVER_UPDATE; listeners tell them apart by the error value, NO_ERROR
		// on success and the raw code on failure.
		notifyAboutChanges(connectEvent, result);
		// The last attempted server is added to the saved list after every handshake result,
		// success or failure.
		pm.addToServersArray(pm.getLastPerformConnectionServer());
		App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
	}

    @Override
    public ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState() {
        return externalInitiatedLoginState;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the instance is built
     * once, lazily, with the application context.
     */
    private static class SingletonHolder {
		public static final ServerConnectionStateHandler HOLDER_INSTANCE = new ServerConnectionStateHandler(App.getAppContext());
	}

	public static ServerConnectionStateHandler getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

}
