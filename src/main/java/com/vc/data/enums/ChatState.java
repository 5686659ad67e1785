/*
 * Chat visibility state; IDLE is the only value declared.
 */
package com.vc.data.enums;

/**
 * Anything but IDLE tells the native layer that the conference chat is shown.
 */
public enum ChatState {
	IDLE
}
