/*
 * Tracks login progress of the app: not completed, in process, logged in.
 */
package com.vc.data.enums;

public enum AppLoginState {
	NOT_COMPLETED,
	IN_PROCESS,
	LOGGED_IN
}
