/*
 * Process-wide singleton that holds a proximity screen-off wake lock and null-safe helpers that
 * lock or unlock a caller's Wi-Fi lock. The wake lock is created on its first acquire and reused;
 * acquiring and releasing go through the base class, which skips locks already held or free.
 */
package com.vc.hwlib.wake_lock;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.vc.app.App;

public class PowerLock extends PowerLockAbs {

	public static final String TAG = PowerLock.class.getSimpleName();
	private static final boolean PRINT_LOG = false;

	private static class PowerLockHolder {
		private static final PowerLock HOLDER_INSTANCE = new PowerLock();
	}

	/**
	 * Matches the value of the platform's PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK flag.
	 */
	private static final int PROXIMITY_SCREEN_OFF_WAKE_LOCK = 32;
	private PowerManager.WakeLock mProximityLock;

	private PowerLock() {
	}

	/**
	 * The body is empty, so the log calls in this class have no effect.
	 */
	private void log(String s) {
	}

	public static PowerLock getInstance() {
		return PowerLockHolder.HOLDER_INSTANCE;
	}
	
	public void acquireProximityScreenOffLock() {
		// If creation returned null, the field stays null and creation is tried again on the next
		// acquire; acquireLock ignores null.
		if (mProximityLock == null) {
			mProximityLock = getProximityWakeLock();
		}
		acquireLock(mProximityLock);
	}

	@Override
	PowerManager.WakeLock getProximityWakeLock() {
		PowerManager powerManager = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);
		// Null when the power service is unavailable.
		PowerManager.WakeLock lock = (powerManager != null )
				? powerManager.newWakeLock(PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG)
				: null;
		return lock;
	}

	public void lockWifi(WifiManager.WifiLock lock) {
		log("Try lock Wifi");
		// The isHeld check stops repeated calls from stacking acquisitions on a reference-counted
		// Wi-Fi lock.
		if (lock != null	&& !lock.isHeld()) {
			lock.acquire();
			log("Wifi Locked");
		}
	}	

	public void releaseProximityScreenOffLock() {
		// Nothing to release when acquire was never called.
		if (mProximityLock == null) {
			return;
		}
		releaseLock(mProximityLock);
	}

	public void unlockWifi(WifiManager.WifiLock lock) {
		log( "Try unlock Wifi");
		if (lock != null && lock.isHeld()) {
			lock.release();
			log("Wifi unlocked");
		}
	}

}
