/*
 * Each list is a LiveData holding a string-to-string map, so observers receive it and any later
 * change without polling.
 */
package com.vc.hwlib.audio.ringtone.interfaces;

import androidx.lifecycle.LiveData;

import java.util.Map;

/**
 * Melodies the user can pick for calls and notifications, by title and URI.
 */
public interface IRingtoneProvider {

    LiveData<Map<String, String>> provideDefaultMelodies();

    LiveData<Map<String, String>> provideDefaultNotificationSounds();
}
