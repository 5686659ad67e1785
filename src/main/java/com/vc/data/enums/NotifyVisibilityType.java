/*
 * Notification visibility levels with fixed stored codes; toInt gives the value written to the
 * notify_type columns, such as 2 for APP_AND_STATUS_BAR.
 */
package com.vc.data.enums;

/**
 * Stored in the notify_type columns of the chat and call history. NONE (0) is seen; the queries
 * take any code above zero as unread, and APP_AND_STATUS_BAR is also shown in the status bar.
 */
public enum NotifyVisibilityType {
	NONE(0),
	APP(1),
	APP_AND_STATUS_BAR(2);

	private int value;

	NotifyVisibilityType(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}
}
