/*
 * Three-way wired plug state, with NONE being neither kind.
 */
package com.vc.data.enums;

/**
 * Wired headset plug state: HEADSET has a microphone, HEADPHONES has none.
 */
public enum HeadsetType {
	NONE,
	HEADPHONES,
	HEADSET
}
