/*
 * Carries a single flag for whether expert mode is on.
 */
package com.vc.intent;

/**
 * Posted when a peer switches the expert mode on or off.
 */
public class EventExpertMode {

	private boolean mEnable;

	public EventExpertMode(boolean enable) {
		mEnable = enable;
	}

}
