/*
 * Filter choice for call history counts, with two options.
 */
package com.vc.data.enums;

/**
 * Which call history rows a count covers: every row of the local user, or only the unread ones.
 */
public enum CallHistoryRow {
	ANY,
	UNREAD
}
