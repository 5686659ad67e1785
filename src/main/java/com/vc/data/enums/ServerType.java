/*
 * Server kinds with int codes. getType maps a code back with CUSTOM_SERVER as the fallback, so 0
 * gives ONLINE_SERVICE and any other code gives CUSTOM_SERVER.
 */
package com.vc.data.enums;

/**
 * Kind of server connected to; the code travels in EventServerUpdate.
 */
public enum ServerType {
	ONLINE_SERVICE(0),
	CUSTOM_SERVER(1);

	private int value;

	ServerType(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}

	/**
	 * Codes not listed give CUSTOM_SERVER.
	 */
	public static ServerType getType(int type) {
		for (ServerType serverType : values()) {
			if (serverType.toInt() == type) {
				return serverType;
			}
		}
		return CUSTOM_SERVER;
	}
}
