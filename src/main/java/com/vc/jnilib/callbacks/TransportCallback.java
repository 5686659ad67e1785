/*
 * Turns native transport callbacks into connection-state changes and EventBus events. FSM changes
 * are forwarded unchanged, and a lost server leads to a reconnect attempt. A server update resets
 * the login state, reports the server type and handshake result, and passes the host and port to
 * the SDK.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerType;
import com.vc.intent.EventFSMStateChanged;
import com.vc.intent.EventServerUnavailable;
import com.vc.intent.EventServerUpdate;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.ITransportCallback;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

public class TransportCallback extends ContextWrapper implements ITransportCallback, IClassRegisterTag {
	private static final String TAG = TransportCallback.class.getSimpleName();

	/**
	 * Handshake outcomes use 0 to 6 and 255, and SSL errors start at 256, so the two groups never
	 * share a value.
	 */
	public enum ServerUpdateResults {
		HANDSHAKE_OK(0),
		HANDSHAKE_ERROR_OLD_CLIENT(1),
		HANDSHAKE_ERROR_UNKNOWN(2),
		HANDSHAKE_ERROR_OLD_SERVER(3),
		HANDSHAKE_ERROR_ALIEN_SERVER(4),
		HANDSHAKE_ERROR_BUSY(5),
		HANDSHAKE_ERROR_VERIFY(6),
		HANDSHAKE_ERROR_ARCHITECT(255),
		SSL_E_NO_ERROR(256),
		SSL_E_NO_INIT(257),
		SSL_E_CRYPT_NOT_SUPPORT(258),
		SSL_E_BUF_SIZE_EXPECTED_VALUE(259),
		SSL_E_DATE_ARE_NOT_CERTIFICATE(260),
		SSL_E_VERIFICATION_FAILED(261),
		SSL_E_ARG_NOT_VALID(262),
		SSL_E_DECRYPT_KEYS(263),
		SSL_E_UNKNOWN_ERRORS(264);

		private int value = 0;

		ServerUpdateResults(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	public TransportCallback(Context base) {
		super(base);
	}

	@Override
	public void OnFSMStateChanged(int oldState, int newState) {
		// The event takes the new state first and the old state second, the reverse of the
		// callback's parameter order.
		EventBus.getDefault().post(new EventFSMStateChanged(newState, oldState));
	}

	@Override
	public void OnServerUnavailable(byte[] serverIdRaw, boolean reconnecting) {
		String serverId = FormatHelper.fromUTF8(serverIdRaw);
		if (App.getConfig().isLogJniCallbacks) {
			Log.e(TAG, "OnServerUnavailable. serverId=" + serverId);
		}

		// Only for servers other than the online service does the app drop to the not-completed
		// state and start an internet check. The event and the reconnect happen for every server
		// type.
		if (App.getManagers().getAppLogic().getConnectionChangesHandler().getServerType() != ServerType.ONLINE_SERVICE) {
			App.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();
			App.getManagers().getAppLogic().getCheckNetworkHelper().sendCheckInetIntent();
		}

		EventBus.getDefault().post(new EventServerUnavailable());
		App.connectToServer();
	}

	@Override
	public void OnServerUpdate(boolean serviceIsON, byte[] hostRaw, int port, int result, boolean autologin, boolean keepAlive) {
		String host = FormatHelper.fromUTF8(hostRaw);

		if (App.getConfig().isLogJniCallbacks) {
			Log.e(TAG, "OnServerUpdate. service = " + serviceIsON + " host = " + host + " port = " + port + " result = " + result + " autologin = " + autologin + " keepalive = " + keepAlive);
		}

		// A server update clears the stored id and returns the connection to not-completed, so
		// login has to run again; autologin availability is taken from the server's flag.
		LoginCallback.resetMyId();
		MyProfile.setAutologinAvailable(autologin);
		App.getManagers().getAppLogic().getConnectionChangesHandler().toLoginNotCompletedState();

		// true gives ONLINE_SERVICE, false gives CUSTOM_SERVER.
		ServerType serverType = serviceIsON ? ServerType.ONLINE_SERVICE : ServerType.CUSTOM_SERVER;
		EventBus.getDefault().post(new EventServerUpdate(serverType.toInt(), result, autologin, keepAlive));
		TrueConfSDK.getInstance().onServerStatus(TrueConfSDK.getInstance().isConnectedToServer(), host, port);
	}

	@Override
	public String getTag() {
		return "com.trueconf.videochat.VSJActivityTransportHelper";
	}
}
