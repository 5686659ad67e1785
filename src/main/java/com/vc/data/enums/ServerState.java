/*
 * Connection state to the server: connecting, connected or disconnected.
 */
package com.vc.data.enums;

public enum ServerState {
	CONNECTING,
	CONNECTED,
	DISCONNECTED
}
