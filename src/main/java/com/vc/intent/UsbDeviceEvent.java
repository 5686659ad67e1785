/*
 * Holds the attached flag passed to the constructor, with no setter.
 */
package com.vc.intent;

/**
 * Posted when a USB camera is attached (true) or detached (false).
 */
public class UsbDeviceEvent {

	private boolean mAttached;

	public UsbDeviceEvent(boolean attached) {
		mAttached = attached;
	}

}
