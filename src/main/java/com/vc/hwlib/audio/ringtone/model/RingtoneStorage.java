/*
 * Keeps ringtone and notification sound and vibration choices as int fields of one process-wide
 * instance, all 0 at start. Only setRingtoneType announces a change, by posting the whole instance
 * as a sticky EventBus event.
 */
package com.vc.hwlib.audio.ringtone.model;

import de.greenrobot.event.EventBus;

public class RingtoneStorage {
    private int notificationSoundType;
    private int notificationVibrationMode;
    private int ringtoneType;
    private int vibrationMode;



    // Singleton
    private RingtoneStorage() {}

    /**
     * The holder's class initialization runs on the first getInstance call, which creates the
     * single instance lazily.
     */
    static class Holder {
        static final RingtoneStorage INSTANCE = new RingtoneStorage();
    }

    public static RingtoneStorage getInstance() {
        return RingtoneStorage.Holder.INSTANCE;
    }

    // Getters and setters
    public int getNotificationSoundType() {
        return notificationSoundType;
    }

    public int getNotificationVibrationMode() {
        return notificationVibrationMode;
    }

    public int getRingtoneType() {
        return ringtoneType;
    }

    public int getVibrationMode() {
        return vibrationMode;
    }

    public void setNotificationSound(int model) {
        this.notificationSoundType = model;
    }

    public void setNotificationVibrationMode(int model) {
        this.notificationVibrationMode = model;
    }

    public void setRingtoneType(int model) {
        this.ringtoneType = model;
        // Because the post is sticky, subscribers that register later still receive the last
        // posted instance.
        EventBus.getDefault().postSticky(this);
    }

    public void setVibrationMode(int model) {
        this.vibrationMode = model;
    }
}
