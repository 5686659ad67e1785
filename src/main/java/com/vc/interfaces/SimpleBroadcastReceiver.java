/*
 * Lets an owner start and stop a receiver without knowing how it registers.
 */
package com.vc.interfaces;

/**
 * A broadcast receiver that registers and unregisters itself.
 */
public interface SimpleBroadcastReceiver {

    void register();

    void unregister();
}
