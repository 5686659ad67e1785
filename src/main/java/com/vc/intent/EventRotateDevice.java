/*
 * Holds the rotation angle passed to the constructor as an int.
 */
package com.vc.intent;

/**
 * Posted when a peer asks to rotate the image by the given angle.
 */
public class EventRotateDevice {

	private int mAngle;

	public EventRotateDevice(int angle) {
		mAngle = angle;
	}

}
