/*
 * Participant roles looked up by ordinal index. getRoleByIndex checks the range 0 to 4 first, so 3
 * gives PR_REPORTER, and -1 or 5 gives null rather than throwing.
 */
package com.vc.data.enums;

/**
 * Role of a conference participant; the native engine sends it as an index into this declaration
 * order, so the order must not change.
 */
public enum ParticipantRole {
	PR_COMMON,
	PR_LEADER,
	PR_PODIUM,
	PR_REPORTER,
	PR_REMARK;

	/**
	 * Returns null for an index outside 0..4.
	 */
	public static ParticipantRole getRoleByIndex(int index) {
		ParticipantRole result = null;

		if ((index >= 0) && (index < ParticipantRole.values().length)) {
			result = ParticipantRole.values()[index];
		}

		return result;
	}
}
