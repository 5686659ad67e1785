/*
 * Supplies an inert IBatteryHelper singleton. Battery updates are dropped, and getState always
 * reports BatteryHelper's default state, so readers of battery status get a fixed value.
 */
package com.vc.security;

import android.os.Bundle;

import com.vc.hwlib.BatteryHelper;
import com.vc.interfaces.IBatteryHelper;

public class BatteryHelperFake implements IBatteryHelper {

	public static IBatteryHelper getInstance(){
		return BatteryHelperFake.SingletonHolder.HOLDER_INSTANCE;
	}

	@Override
	public void update(Bundle extras) {

	}

	@Override
	public BatteryHelper.BatteryState getState() {
		return BatteryHelper.BatteryState.DEFAULT_STATE;
	}

	@Override
	public void configureManager() {

	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private static class SingletonHolder {

		public static final IBatteryHelper HOLDER_INSTANCE = new BatteryHelperFake();

	}
}
