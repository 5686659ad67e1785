/*
 * Log priority constants with explicit int codes for the native log; toInt returns the code, for
 * example 6 for ANDROID_LOG_ERROR.
 */
package com.vc.data.enums;

/**
 * Log priorities passed to the native file log. The ANDROID_* codes are the android/log.h
 * priorities; JNILIB_LOG_DEFAULT asks the library for its own default level.
 */
public enum LogType {
	JNILIB_LOG_DEFAULT(-1),
	ANDROID_LOG_DEFAULT(1),
	ANDROID_LOG_DEBUG(3),
	ANDROID_LOG_ERROR(6);

	private int value;

	LogType(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}
}
