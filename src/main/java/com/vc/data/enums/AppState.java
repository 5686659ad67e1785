/*
 * Names the lifecycle states of the SDK as a whole; one of them is current at a time.
 */
package com.vc.data.enums;

/**
 * State of the SDK as a whole: every manager runs real in NORMAL, only the network check in
 * BGSLEEP, and none in the other states.
 */
public enum AppState {
	INIT,
	NORMAL,
	SUSPENDED,
	CRASH_REPORT,
	PUSH_ONLY,
	BGSLEEP
}
