/*
 * Unlike a silent stub, each network operation first reports itself through
 * ManagersStorage.wrongStateNotify. It then returns a neutral value: null for the DNS list, an
 * empty network name, and false for being online. Only the configure, start and stop lifecycle
 * calls stay silent.
 */
package com.vc.security;

import com.vc.interfaces.ICheckNetworkHelper;

public class CheckNetworkHelperFake implements ICheckNetworkHelper {

	public static CheckNetworkHelperFake getInstance(){
		return SingletonHolder.HOLDER_INSTANCE;
	}

	private void wrongState(){
		ManagersStorage.wrongStateNotify( this );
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
	public void setSdk(boolean sdk) {
		wrongState();
	}

	@Override
	public void refreshConnectionInfo(boolean immediately) {
		wrongState();
	}

	@Override
	public void sendCheckInetIntent() {
		wrongState();
	}

	@Override
	public String[] getDNSServersList() {
		wrongState();
		// Null, not an empty array, so callers must check it before reading its length.
		return null;
	}

	@Override
	public String getAvailableNetworkName() {
		wrongState();
		return "";
	}

	@Override
	public boolean isInInet() {
		wrongState();
		return false;
	}

	@Override
	public void resetStates() {
		wrongState();
	}

	@Override
	public void stopJniTransport() {
		wrongState();
	}

	@Override
	public void resetSdk() {
		wrongState();
	}

	private static class SingletonHolder {

		public static final CheckNetworkHelperFake HOLDER_INSTANCE = new CheckNetworkHelperFake();

	}
}
