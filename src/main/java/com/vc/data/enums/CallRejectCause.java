/*
 * Lists the reasons a call can be refused, each with an int code, and maps a cause to the string
 * resource shown for it.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

public enum CallRejectCause {
	REJECTED_BY_PARTICIPANT(0),
	CONFERENCE_IS_BUSY(1),
	PARTISIPANT_IS_BUSY(2),
	PARTISIPANT_NOT_AVAILABLE_NOW(3),
	INVALID_CONFERENCE(4),
	INVALID_PARTISIPANT(5),
	JOIN_OK(6),
	REACH_MONEY_LIMIT(7),
	REJECTED_BY_ACCESS_DENIED(8),
	REJECTED_BY_LOGOUT(9),
	REJECTED_BY_RESOURCE_LIMIT(10),
	REJECTED_BY_LOCAL_RES(11),
	CONFERENCE_PASSWORD_REQUIRED(12),
	REJECTED_BY_WRONG_PASSWORD(13),
	REJECTED_BY_NOFRIEND(14),
	REJECTED_BY_BADRATING(15),
	REJECTED_BY_TIMEOUT(16);



	private int value;

	CallRejectCause(int val) {
		value = val;
	}

	public final int toInt() {
		return value;
	}

	/**
	 * Eight causes have a dedicated message. All others, such as JOIN_OK or REJECTED_BY_LOGOUT,
	 * fall through to the default string.
	 */
	public final int getMessageId() {
		final int messageId;
		switch (this) {
			case REACH_MONEY_LIMIT:
				messageId = R.string.msg_call_reject_cause_4;
				break;
			case REJECTED_BY_PARTICIPANT:
				messageId = R.string.msg_call_reject_cause_0;
				break;
			case REJECTED_BY_TIMEOUT:
				messageId = R.string.msg_call_reject_cause_1;
				break;
			case CONFERENCE_IS_BUSY:
				messageId = R.string.error_5;
				break;
			case REJECTED_BY_ACCESS_DENIED:
				messageId = R.string.msg_call_reject_cause_2;
				break;
			case PARTISIPANT_IS_BUSY:
				messageId = R.string.msg_peer_is_busy;
				break;
			case PARTISIPANT_NOT_AVAILABLE_NOW:
				messageId = R.string.msg_call_reject_cause_3;
				break;
			case INVALID_CONFERENCE:
				messageId = R.string.conf_create_invalid_conf_id;
				break;
			default:
				messageId = R.string.msg_call_reject_cause_5;
				break;
		}
		return messageId;
	}

	/**
	 * Looks the cause up by position in values(), which works because every code equals its
	 * constant's ordinal; that must stay true when constants are added. An index outside 0 to 16,
	 * such as 17 or -1, throws. The exception is caught, and defaultReturnValue is returned
	 * instead.
	 */
	public static CallRejectCause fromInt(int value, CallRejectCause defaultReturnValue) {
		CallRejectCause result = defaultReturnValue;
		try {
			CallRejectCause[] values = CallRejectCause.values();
			result = values[value];
		} catch (Exception ignore) {
		}
		return result;
	}
}
