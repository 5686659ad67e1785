/*
 * Immutable payload for a server update: server type, result code and the autologin and keep-alive
 * flags. Constructor order is serverType then result, the reverse of field order.
 */
package com.vc.intent;

public class EventServerUpdate {

	private int mResult;
	private int mServerType;
	private boolean mAutologin;
	private boolean mKeepAlive;

	public EventServerUpdate(int serverType, int result, boolean autoLogin, boolean keepAlive) {
		mServerType = serverType;
		mResult = result;
		mAutologin = autoLogin;
		mKeepAlive = keepAlive;
	}

	public int getResult() {
		return mResult;
	}

	public int getServerType() {
		return mServerType;
	}

	public boolean isAutologin() {
		return mAutologin;
	}

	public boolean isKeepAlive() {
		return mKeepAlive;
	}

}
