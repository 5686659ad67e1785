/*
 * Conference kinds with native int codes. getType turns a code back into a constant, so 2 gives
 * ASYMMETRIC, and both 9 and -1 give UNKNOWN.
 */
package com.vc.data.enums;

/**
 * Conference kinds as the native engine numbers them for its peer limits; UNKNOWN stands for any
 * other code.
 */
public enum ConferenceType {
	UNKNOWN(-1),
	P2P(0),
	SYMMETRIC(1),
	ASYMMETRIC(2),
	ROLE(3);

	private int value;

	ConferenceType(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}

	/**
	 * Codes not listed give UNKNOWN.
	 */
	public static ConferenceType getType(int type) {
		for (ConferenceType conferenceType : values()) {
			if (conferenceType.toInt() == type) {
				return conferenceType;
			}
		}
		return UNKNOWN;
	}
}
