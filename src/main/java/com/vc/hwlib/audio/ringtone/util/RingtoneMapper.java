/*
 * A single static lookup with no state of its own.
 */
package com.vc.hwlib.audio.ringtone.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.vc.app.App;

/**
 * Turns a melody path from AppRingtoneProvider (content uri + '/' + id) into a playable Ringtone.
 */
public final class RingtoneMapper {

    private RingtoneMapper() {
    }

    /**
     * Null when the system has no ringtone for the path.
     */
    public static Ringtone map(String path) {
        // Uses the application context, so the Ringtone holds no activity. The path is parsed as
        // given, without any checks.
        return RingtoneManager.getRingtone(App.getAppContext(), Uri.parse(path));
    }
}
