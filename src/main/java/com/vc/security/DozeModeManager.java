/*
 * Passes doze entry and exit to the network helper: entering stops the native transport, and
 * leaving refreshes the connection info.
 */
package com.vc.security;

import com.vc.app.App;

/**
 * Follows the device's doze (idle) mode: network access is suspended while the device is idle, so
 * the native transport is told there is no network, and the connection is checked anew when the
 * device leaves idle.
 */
public class DozeModeManager {

    public static DozeModeManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public void processIdleState() {
        App.getManagers().getAppLogic().getCheckNetworkHelper().stopJniTransport();
    }

    public void processReturnFromIdle() {
        App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
    }

    /**
     * The holder class is loaded on the first getInstance call, so creation is lazy and class
     * initialization makes it thread-safe.
     */
    private static class SingletonHolder {
        public static final DozeModeManager HOLDER_INSTANCE = new DozeModeManager();
    }
}
