/*
 * Pairs a connection event with an int error code, both set by the constructor; only the event has
 * a getter, so the error code stays inside the class.
 */
package com.vc.intent;

import com.vc.data.enums.ConnectionEvents;

/**
 * Event carrying a server connection change and its error code.
 */
public class EventServerConnectionStateChanged {

	private ConnectionEvents mConnectEvent;
	private int mError;

	public EventServerConnectionStateChanged(ConnectionEvents connectEvent, int error) {
		mConnectEvent = connectEvent;
		mError = error;
	}

	public ConnectionEvents getConnectEvent() {
		return mConnectEvent;
	}

}
