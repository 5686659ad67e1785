/*
 * Supplies one shared IVibrationManager whose lifecycle and vibration calls all return without
 * acting.
 */
package com.vc.security;

import com.vc.interfaces.IVibrationManager;

/**
 * Fake vibration manager that does nothing.
 */
public class VibrationManagerFake implements IVibrationManager {

	public static VibrationManagerFake getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

	@Override
	public void configureManager() {}

	@Override
	public void startManager() {}

	@Override
	public void stopManager() {}
	
	/**
	 * The holder class is loaded only when getInstance first reads it, so the JVM builds the
	 * single instance once, on first use, under its class-initialization lock.
	 */
	private static class SingletonHolder {
		public static final VibrationManagerFake HOLDER_INSTANCE = new VibrationManagerFake();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void vibrate(VibrationType type) {}

	@Override
	public void stopVibrate() {}

}
