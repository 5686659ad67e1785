/*
 * Callers choose a pattern by calling its method. hasVibration is the only query and stopVibrate
 * the only way to stop.
 */
package com.vc.hwlib.audio.ringtone.interfaces;

/**
 * Vibration that goes with the ringtone.
 */
public interface IRingtoneVibration {

    void defaultVibration();

    boolean hasVibration();

    void longVibration();

    void shortVibration();

    void stopVibrate();

    void vibrateOnlyInTheSilentMode();
}
