/*
 * Immutable logout payload; the constructor takes the result first, then the cause.
 */
package com.vc.intent;

public class EventLogout {

	private int mCause, mResult;

	public EventLogout(int result, int cause) {
		mResult = result;
		mCause  = cause;
	}

	public int getCause() {
		return mCause;
	}

	public int getResult() {
		return mResult;
	}

}
