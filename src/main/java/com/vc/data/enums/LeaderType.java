/*
 * Leader kinds looked up by ordinal. getLeaderTypeByIndex checks the range first, so 2 gives
 * LT_OPERATOR and 4 gives null, and callers must handle null.
 */
package com.vc.data.enums;

/**
 * Leader kind of a conference participant; the native engine sends it as an index into this
 * declaration order.
 */
public enum LeaderType {
	LT_COMMON,
	LT_MODERATOR,
	LT_OPERATOR,
	LT_OWNER;

	/**
	 * Returns null for an index outside 0..3.
	 */
	public static LeaderType getLeaderTypeByIndex(int index) {
		LeaderType result = null;

		if ((index >= 0) && (index < LeaderType.values().length)) {
			result = LeaderType.values()[index];
		}

		return result;
	}
}
