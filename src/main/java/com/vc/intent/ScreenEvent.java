/*
 * Holds the screen-off flag passed to the constructor, with no setter.
 */
package com.vc.intent;

/**
 * Posted when the screen turns off (true) or on (false).
 */
public class ScreenEvent {

	private boolean mScreenOff;

	public ScreenEvent(boolean screenOff) {
		mScreenOff = screenOff;
	}

}
