/*
 * Auto-login kind with an int code; getType maps a code back, so 1 gives COOKIE and 7 gives NONE.
 */
package com.vc.data.enums;

/**
 * Auto-login kind the native engine reports; 0 is no auto-login.
 */
public enum AutoLoginType {
	NONE(0),
	COOKIE(1);

	private int value;

	AutoLoginType(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}

	/**
	 * Codes not listed give NONE.
	 */
	public static AutoLoginType getType(int type) {
		for (AutoLoginType loginType : values()) {
			if (loginType.toInt() == type) {
				return loginType;
			}
		}
		return NONE;
	}
}
