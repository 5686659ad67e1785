/*
 * Single-valued performance mode; getDefault always returns NORMAL.
 */
package com.vc.data.enums;

/**
 * Performance mode of the device; the tree knows a single mode.
 */
public enum DevicePefomanceMode {
	NORMAL;

	public static DevicePefomanceMode getDefault() {
		return NORMAL;
	}
}
