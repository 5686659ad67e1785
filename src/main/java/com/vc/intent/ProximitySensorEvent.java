/*
 * Holds one boolean set by the constructor; the class has no setter to change it.
 */
package com.vc.intent;

/**
 * Posted when the use of the proximity sensor is switched; false once the sensor is ignored.
 */
public class ProximitySensorEvent {

	private boolean mEnabled;

	public ProximitySensorEvent(boolean enabled) {
		mEnabled = enabled;
	}

}
