/*
 * User presence codes with toInt and a reverse lookup, getType. 5 gives MULTIHOST, and an unlisted
 * code such as 7 gives UNDEFINED. The codes and the fallback are the same as in PeerStatus.
 */
package com.vc.data.enums;

/**
 * Presence status codes of the native engine (GetStatus). LOGOFF is 0; codes above it are online
 * kinds, and a higher code sorts first. Codes not listed give UNDEFINED.
 */
public enum UserStatus {
	UNDEFINED(-2),
	INVALID(-1),
	LOGOFF(0),
	ONLINE(1),
	BUSY(2),
	PUBLIC(3),
	VIP_PUBLIC(4),
	MULTIHOST(5);

	private int value;

	UserStatus(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}

	public static UserStatus getType(int type) {
		for (UserStatus status : values()) {
			if (status.toInt() == type) {
				return status;
			}
		}
		return UNDEFINED;
	}
}
