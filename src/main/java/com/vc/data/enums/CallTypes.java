/*
 * Call history kinds with fixed int codes; toInt gives the stored value, and there is no reverse
 * lookup here.
 */
package com.vc.data.enums;

/**
 * Kind of a call history entry. The code is stored in the call_type column and as the _id of the
 * calls_type table, so the codes must not change.
 */
public enum CallTypes {
	UNKNOWN(-1),
	DEFAULT_INCOMING_CALL(0),
	DEFAULT_OUTGOING_CALL(1),
	DEFAULT_MISSED_CALL(2),
	DEFAULT_ACCOMPLISHED_CALL(3),
	FACEBOOK_INCOMING(4);

	private int value;

	CallTypes(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}
}
