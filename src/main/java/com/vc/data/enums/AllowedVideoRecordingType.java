/*
 * Lists the video recording permission choices; reordering the constants would change how stored
 * codes read back.
 */
package com.vc.data.enums;

/**
 * Declared in the order of the stored preference codes 0 to 3 that PreferencesManager reads.
 */
public enum AllowedVideoRecordingType {
	NEVER,
	BY_REQUEST,
	ALWAYS,
	ONLY_FROM_MY_CONTACTS
}
