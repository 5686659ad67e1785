/*
 * Phase of the current call; Call maps each phase other than IDLE to a fragment and finishes on
 * IDLE.
 */
package com.vc.data.enums;

public enum CallState {
	IDLE,
	PLACE_CALL,
	RECEIVE_CALL,
	CONFERENCE
}
