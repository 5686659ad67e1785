/*
 * vibrate picks one of four VibrationType values, while stopVibrate takes no type argument.
 */
package com.vc.interfaces;

/**
 * Vibration of the device for calls and remote commands.
 */
public interface IVibrationManager extends IManagers {

    enum VibrationType {
        RING,
        EXPERT_MODE_ON,
        EXPERT_MODE_OFF,
        CENTRATE_MODE
    }

    void vibrate(VibrationType type);

    void stopVibrate();
}
