/*
 * Drives the device vibrator for the app through a lazily created singleton, built by the holder
 * class on the first getInstance call. Each action looks up the system Vibrator from the
 * application context. vibrate cancels any running vibration before starting the pattern for the
 * requested type. The manager lifecycle methods hold no state and do nothing.
 */
package com.vc.hwlib;

import android.content.Context;
import android.os.Vibrator;

import com.vc.app.App;
import com.vc.interfaces.IVibrationManager;

public class VibrationManager implements IVibrationManager {
	/**
	 * Alternating off/on durations in milliseconds: wait 0, buzz 1300, pause 600, buzz 1300.
	 */
	private static final long[] RING_VIBRATE_PATTERN = { 0, 1300, 600, 1300 };

	public static VibrationManager getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

	private Vibrator getVibrator() {
		return ((Vibrator) App.getAppContext().getSystemService(Context.VIBRATOR_SERVICE));
	}

	@Override
	public void configureManager() {
	}

	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	@Override
	public void startManager() {
	}

	@Override
	public void stopManager() {
	}

	@Override
	public void stopVibrate() {
		Vibrator vibrator = getVibrator();
		if (vibrator != null) {

			vibrator.cancel();
		}
	}

	@Override
	public void vibrate(VibrationType type) {
		Vibrator vibrator = getVibrator();
		if (vibrator != null) {
			// Cancelling first means a type with no case stops any current vibration and starts
			// none.
			vibrator.cancel();
			switch (type) {
			case RING:
				// Repeat index 2 loops the 600 ms pause and 1300 ms buzz until stopVibrate cancels
				// it.
				vibrator.vibrate(RING_VIBRATE_PATTERN, 2);
				break;
			}
		}
	}

	private static class SingletonHolder {

		public static final VibrationManager HOLDER_INSTANCE = new VibrationManager();
	}
}
