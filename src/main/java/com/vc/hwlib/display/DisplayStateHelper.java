/*
 * Reports whether the device screen is locked, using the power and keyguard system services of the
 * application context.
 */
package com.vc.hwlib.display;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

import com.vc.app.App;

public class DisplayStateHelper {
	private static final boolean PRINT_LOG = false;

	public boolean isScreenLocked() {

		// An off screen counts as locked without asking the keyguard; otherwise restricted
		// keyguard input mode decides.
		if (!getPowerManager().isScreenOn()) {
			return true;
		}

		return getKeyguardManager().inKeyguardRestrictedInputMode();
	}

	/**
	 * Throws IllegalStateException instead of returning null when the service is unavailable;
	 * getPowerManager does the same.
	 */
	private KeyguardManager getKeyguardManager() {
		
		final KeyguardManager km = (KeyguardManager) App.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
		if (km == null) {
			throw new IllegalStateException("Filed get system service");
		}
		return km;
	}

	private PowerManager getPowerManager() {
		
		final PowerManager pm = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
		if (pm == null) {
			throw new IllegalStateException("Filed get system service");
		}
		return pm;
	}
}
