/*
 * Immutable login result carrying user id, result code, cookie and uid. The constructor sets every
 * field, so the initial defaults are always overwritten.
 */
package com.vc.intent;

public class EventLogin {

	private String mUserId = "";
	private int mLoginResult = -50;
	private String mCookie = "";
	private String mUid = "";

	public EventLogin(String userId, int loginResult, String cookie, String uid) {
		mUserId = userId;
		mLoginResult = loginResult;
		mCookie = cookie;
		mUid = uid;
	}

	public String getCookie() {
		return mCookie;
	}

	public int getLoginResult() {
		return mLoginResult;
	}

	public String getUid() {
		return mUid;
	}

	public String getUserId() {
		return mUserId;
	}

}
