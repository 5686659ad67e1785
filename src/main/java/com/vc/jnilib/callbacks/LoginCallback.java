/*
 * Handles login and logout callbacks from the native layer and offers static helpers that start a
 * login and track its timing. loginUser stamps lastLoginCallTime and passes the credentials to the
 * JNI manager. OnLogin clears that stamp unless the login was silently rejected, so isLoginTimeout
 * and getLoginTimeoutSeconds report a 40-second wait only while a request is outstanding or after
 * a silent reject. OnLogin and OnLogout move the connection state handler, update profile,
 * notification and preference data, post EventBus events and inform the SDK. lastId is static and
 * is cleared through resetMyId, which TransportCallback also calls on server updates.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventLogin;
import com.vc.intent.EventLoginStarted;
import com.vc.intent.EventUserRightUpdated;
import com.vc.interfaces.INotificationsStorage;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.ILoginCallback;
import com.vc.model.PropertiesChecker;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.utils.RegexHelper;
import com.vc.utils.db.UnsentChatMessagesManager;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

public class LoginCallback extends ContextWrapper implements ILoginCallback, IClassRegisterTag {
	// Logger
	private static final String TAG = LoginCallback.class.getSimpleName();
	// Constants
	public static final long LOGIN_DELAY = 40 * 1000;
	/**
	 * Treats a password as already encrypted when it is a dollar sign, digits and a colon,
	 * followed by 32 characters from the hex class.
	 */
	private static final String REGEXP_ENCRYPTED_PASSWORD = "^\\$\\d+:[0-9,a-f,A-F]{32}$";//mask for encrypted password
	// Data
	private static String lastId = "";
	//Login
	private static long lastLoginCallTime = 0;

	public enum LoginResult {
		UNKNOWN(-1),
		USER_LOGGEDIN_OK(0),
		USER_ALREADY_LOGGEDIN(1),
		NO_USER_LOGGEDIN(2),
		ACCESS_DENIED(3),
		SILENT_REJECT_LOGIN(4),
		LICENSE_USER_LIMIT(5),
		USER_DISABLED(6),
		RETRY_LOGIN(7),
		INVALID_CLIENT_TYPE(8);

		private int value = 0;

		/**
		 * Linear search over the constants; an unmatched code such as 42 yields UNKNOWN.
		 */
		public static LoginResult getType(int value) {
			for (LoginResult type : LoginResult.values()) {
				if (type.toInt() == value) {
					return type;
				}
			}
			return UNKNOWN;
		}

		private LoginResult(int v) {
			this.value = v;
		}

		public int toInt() {
			return this.value;
		}
	}

	public enum LogoutResult {
		USER_LOGGEDOUT_OK(0),
		USER_ALREADY_LOGGEDOUT(1);

		private int value = 0;

		LogoutResult(int v) {
			this.value = v;
		}

		public int toInt() {
			return this.value;
		}
	}

	public enum LogoutCause {
		USER_LOGGEDOUT_BY_REQUEST(0),
		USER_LOGGEDIN(1);

		private int value = 0;

		LogoutCause(int v) {
			this.value = v;
		}

		public int toInt() {
			return this.value;
		}
	}

	//Objects
	private PreferencesManager pm;

	public LoginCallback(Context base) {
		super(base);
		pm = new PreferencesManager(base);
	}

	public static int getLoginTimeoutSeconds() {
		int returned = 0;
		// Rounds the remaining wait to the nearest second: 12300 ms left gives (12300 + 500) /
		// 1000 = 12, and 12600 ms gives 13. Once the wait is over, the result is zero or negative.
		returned = (int) ((lastLoginCallTime + LOGIN_DELAY - System.currentTimeMillis() + 500) / 1000);
		return returned;
	}

	private INotificationsStorage getNotificationsStorage() {
		return App.getManagers().getData().getNotificationsStorage();
	}

	//Email validation
	public static boolean isEmailValid(String email) {
		// Accepts a local part of letters, digits and common symbols. After the @ it takes either
		// a bracketed address of four dotted numbers or dot-separated labels ending in at least
		// two letters, and the whole string must match.
		final String EMAIL_PATTERN =
				"^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		Pattern emailPattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
		return emailPattern.matcher(email).matches();
	}

	//Is login timeout
	public static boolean isLoginTimeout() {
		long currentTime = System.currentTimeMillis();
		// With a call at time T, this is true at T + 10000 ms and false from T + 40000 ms; with
		// lastLoginCallTime at 0 it is false.
		if (currentTime - lastLoginCallTime < LOGIN_DELAY) {
			return true;
		}
		return false;
	}

	//Login
	public static boolean loginUser(String id, String password, boolean isSilent, boolean isReconnect) {
		boolean isCallProvided = false;

		boolean isLoginViewAcceptable = false;
		int fsmState = App.getManagers().getAppLogic().getJniManager().GetFSMState();

		if (App.getConfig().isShowChangeFormsByFSMState) {
			Log.e(TAG, "FSMState state: " + fsmState);
		}

		// login is only possible in FSM states 0, 1 and 2
		if (fsmState == 0 || fsmState == 1 || fsmState == 2) {
			isLoginViewAcceptable = true;
		}

		if (!isLoginViewAcceptable) {
			if (App.getConfig().isDebug) {
				Log.e(TAG, "Logining. No need login. last Id = " + lastId);
			}
			return false;
		}

		// The stamp is set before the credential check, so an empty id or password still starts
		// the wait even though the method returns false.
		lastLoginCallTime = System.currentTimeMillis();

		// Returns true only when both id and password are non-empty and the JNI call reports that
		// it was made.
		if (id.length() > 0 && password.length() > 0) {

			boolean needEncryptPassword = true;

			if (PropertiesChecker.getAuthenticationMethod().equals("1") || (isEmailValid(id) && !id.contains("trueconf.com") && PropertiesChecker.isHasEmailProperty())) {//encryption is not needed for authentication method "1" or an email login
				needEncryptPassword = false;
			} else {
				needEncryptPassword = needEncryptPassword(password);
			}
			if (App.getConfig().isDebug) {
				Log.e(TAG, "Logining login " + id + " encryptPassword " + needEncryptPassword + " (authentication_method =" + PropertiesChecker.getAuthenticationMethod() + ")");
			}
			isCallProvided = App.getManagers().getAppLogic().getJniManager().LoginUser(id, password, isSilent, isReconnect);
		}

		return isCallProvided;
	}

	public static boolean needEncryptPassword(String pass) {
		return !RegexHelper.isMatches(pass, REGEXP_ENCRYPTED_PASSWORD);
	}

	public static void resetMyId() {
		lastId = "";
	}

	@Override
	public void OnLogin(byte[] myIdRaw, int resultCode, byte[] cookieRaw, byte[] uIdRaw) {
		String myId = FormatHelper.fromUTF8(myIdRaw);
		String cookie = FormatHelper.fromUTF8(cookieRaw);
		String uId = FormatHelper.fromUTF8(uIdRaw);

		if (App.getConfig().isLogJniCallbacks) {
			Log.e(TAG, "OnLogin myId=" + myId + " result=" + resultCode + " uid=" + uId);
		}

		// A null id is stored as an empty string so the validity check below can call methods on
		// it.
		lastId = myId == null ? "" : myId;

		MyProfile.getSearchHandler().clear();

		if (MyProfile.isAutologinAvailable() && cookie != null && !cookie.isEmpty() && uId != null && !uId.isEmpty()) {
			MyProfile.setAutologinAvailable(true);
		}

		// A silent reject keeps the stamp, so isLoginTimeout stays true until 40 s after the login
		// call.
		if (resultCode != LoginResult.SILENT_REJECT_LOGIN.toInt()) {
			lastLoginCallTime = 0;
		}

		boolean isUserAlreadyLoggedInOk = resultCode == LoginResult.USER_LOGGEDIN_OK.toInt() || resultCode == LoginResult.USER_ALREADY_LOGGEDIN.toInt();
		// Requires an @ that is neither the first nor the last character: "a@b" passes, while "@b"
		// and "ab@" fail.
		boolean isValidLogin = lastId != null && lastId.length() > 2 && lastId.indexOf("@") > 0 && lastId.indexOf("@") < lastId.length() - 1;

		// A failed or malformed login is reported to autologin handling and drops to the
		// not-completed state. A success moves to the logged-in state and sends device properties,
		// flagged when the app version or the server changed.
		if (!(isValidLogin && isUserAlreadyLoggedInOk)) { //if login failed
			MyProfile.handleAutologinResult(LoginResult.getType(resultCode));
			App.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
		} else {
			App.getManagers().getAppLogic().getConnectionChangesHandler().toLoggedInState();
			App.getManagers().getAppLogic().getJniManager().SendDeviceLoginProperties(pm.isAppVersionChanged() || ServerConnectionStateHandler.getInstance().isServerChange());
		}
		getNotificationsStorage().updateAutologinFailedNotify();
		App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);

		EventBus.getDefault().post(new EventLogin(myId, resultCode, cookie, uId));

		// Only USER_LOGGEDIN_OK counts as success for the SDK, although USER_ALREADY_LOGGEDIN also
		// moves the app to the logged-in state.
		TrueConfSDK.getInstance().onLogin(resultCode == LoginResult.USER_LOGGEDIN_OK.toInt(), myId);
	}

	@Override
	public void OnLogout(int result, int cause) {
		if (App.getConfig().isLogJniCallbacks) {
			Log.e(TAG, "LC OnLogout result=" + result + " cause=" + cause);
		}

		// Local session data is cleared first; the connection info is refreshed only when the
		// cause is USER_LOGGEDIN (1).
		resetMyId();
		App.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
		new PreferencesManager(App.getAppContext()).clearLogin();
		MyProfile.getContacts().clear();
		getNotificationsStorage().clearPeerAddedNotify();

		if (cause == LogoutCause.USER_LOGGEDIN.toInt()) {
			App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
		}
		ServerConnectionStateHandler.getInstance().setServerChange(false);
		// The logout cause is persisted and the unsent chat messages database is deleted before
		// the SDK is told.
		new PreferencesManager(getApplicationContext()).putLogoutCause(cause);
		new UnsentChatMessagesManager(getApplicationContext()).deleteDataBase();
		TrueConfSDK.getInstance().onLogout();
	}

	@Override
	public void OnRightsUpdated(int rights) {
		EventBus.getDefault().post(new EventUserRightUpdated());
	}

	@Override
	public void OnUserLoginProcessing(byte[] extIdRaw, byte[] deviceRaw) {
		App.getManagers().getAppLogic().getConnectionChangesHandler().toLoginInProcessState();
		EventBus.getDefault().post(new EventLoginStarted());
	}

	@Override
	public String getTag() {
		return "com.trueconf.videochat.VSJActivityLoginHelper";
	}
}
