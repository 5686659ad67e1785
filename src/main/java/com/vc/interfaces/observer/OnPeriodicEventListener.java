/*
 * A single-method callback for a recurring notification that carries no data.
 */
package com.vc.interfaces.observer;

/**
 * Told on each periodic notification of an audio channel.
 */
public interface OnPeriodicEventListener {

    void onPeriodicNotification();
}
