/*
 * Chooses what to play and whether to vibrate when a call-related sound is requested. Outside an
 * incoming call, applySound sends the task's own sound to PlaySoundHelper. During an incoming
 * call, the stored ringtone type selects silence, the task sound or a system melody from
 * AppRingtoneProvider, which is cached in mDefinedRingtoneSound. Vibration is applied only in the
 * RECEIVE_CALL state. A RingtoneStorage event on EventBus marks the cached melody stale so the
 * next play resolves it again; release stops sound and vibration, and finish unregisters from the
 * bus.
 */
package com.vc.hwlib.audio;

import android.media.Ringtone;

import androidx.lifecycle.LiveData;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallState;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.ringtone.impl.AppRingtoneProvider;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneVibration;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
import com.vc.hwlib.audio.ringtone.util.RingtoneMapper;
import com.vc.utils.LibUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class RingtonePlayer {

    private PlaySoundHelper mPlaySoundHelper;
    private Ringtone mDefinedRingtoneSound;
    private IRingtoneVibration mVibrationManager;
    /**
     * Volatile because the EventBus handler writes it and applySound reads it; it is set when
     * ringtone settings change.
     */
    private volatile boolean mInvalidateRingtone;

    RingtonePlayer() {
        mPlaySoundHelper = new PlaySoundHelper();
        mVibrationManager = new RingtoneVibration();

        // The guard avoids registering the same subscriber twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void applySound(AudioTask task) {
        int ringtone = defineRingtoneType();

        // 0 plays the task's own sound, 1 plays nothing, higher values pick a system melody
        switch (ringtone) {
            case 0: {
                usePlaySoundHelper(task);
                break;
            }
            case 1: {
                break;
            }
            default: {
                // The melody is looked up again only when none is cached or the settings have
                // changed.
                if (mDefinedRingtoneSound == null || mInvalidateRingtone) {
                    LiveData<Map<String, String>> data = AppRingtoneProvider
                            .getInstance()
                            .provideDefaultMelodies();
                    // The provider fills the map on a background thread, so until it posts,
                    // getValue returns null and no new melody is resolved on this call.
                    Map<String, String> ringtones = data.getValue();

                    if (ringtones != null && !ringtones.isEmpty()) {
                        // Types from 2 up index the title-sorted melody list, so type 2 is the
                        // first entry; a type beyond the list size plays nothing.
                        Object[] keys = ringtones.keySet().toArray();
                        // Example: type 3 with five melodies picks keys[1], the second title in
                        // sorted order; type 7 gives index 5, which is out of range, so the method
                        // returns without sound.
                        if (ringtone - 2 >= keys.length) {
                            return;
                        }
                        String path = ringtones.get(keys[ringtone - 2]);

                        if (path == null) {
                            return;
                        }
                        mDefinedRingtoneSound = RingtoneMapper.map(path);
                        // The flag is cleared only after a new ringtone has been mapped, so an
                        // empty or not-yet-loaded map keeps any previously cached melody.
                        mInvalidateRingtone = false;
                    }
                }

                if (mDefinedRingtoneSound != null) {
                    playRingtone(mDefinedRingtoneSound);
                }
            }
        }
    }

    private void applyVibrationMode(int mode) {
        // Modes not listed fall through with no vibration, the same as VIBRATION_OFF.
        switch (mode) {
            case RingtoneVibration.VIBRATION_OFF:
                break;
            case RingtoneVibration.VIBRATION_MODE_DEFAULT:
                mVibrationManager.defaultVibration();
                break;
            case RingtoneVibration.VIBRATION_MODE_SHORT:
                mVibrationManager.shortVibration();
                break;
            case RingtoneVibration.VIBRATION_MODE_LONG:
                mVibrationManager.longVibration();
                break;
            case RingtoneVibration.VIBRATION_MODE_ONLY_IF_SILENT:
                mVibrationManager.vibrateOnlyInTheSilentMode();
                break;
        }
    }

    private int defineRingtoneType() {
        int ringtone = RingtoneStorage.getInstance().getRingtoneType();
        // Outside an incoming call, type 0 is forced, so only the task's own sound can play.
        return isIncomingCall() ? ringtone : 0;
    }

    private int defineVibrationMode() {
        return RingtoneStorage.getInstance().getVibrationMode();
    }

    private void invalidateRingtone() {
        mInvalidateRingtone = true;
    }

    private boolean isIncomingCall()
    {
        CallState callState = App
                .getManagers()
                .getAppLogic()
                .getConferenceManager()
                .getCallState();

        // A conference counts as incoming only when someone else owns it; the owner is compared
        // with equals, so getConferenceOwner must not return null in that state.
        return (callState == CallState.RECEIVE_CALL || (callState == CallState.CONFERENCE && !LibUtils.getInstance().getConferenceOwner().equals(MyProfile.getMyId())));
    }

    private void playRingtone(Ringtone ringtoneSound) {
        ringtoneSound.play();
    }

    private void releasePlaySoundHelperIfPlaying() {
        mPlaySoundHelper.releaseMp();
    }

    private void stopPlaying() {
        // Only a cached melody is stopped, while the helper is released in every case.
        if (mDefinedRingtoneSound != null) {
            stopRingtonePlaying(mDefinedRingtoneSound);
        }

        releasePlaySoundHelperIfPlaying();
    }

    private void stopRingtonePlaying(Ringtone ringtoneSound) {
        ringtoneSound.stop();
    }

    private void stopVibration() {
        mVibrationManager.stopVibrate();
    }

    private void usePlaySoundHelper(AudioTask task) {
        mPlaySoundHelper.play(task);
    }

    public void finish() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RingtoneStorage o) {
        invalidateRingtone();

        // Removing the sticky copy means the same settings change is not handled twice.
        EventBus.getDefault().removeStickyEvent(o);
    }

    public void play(AudioTask task) {
        applySound(task);
        int vibrationMode = defineVibrationMode();

        CallState callState = App.getManagers().getAppLogic().getConferenceManager().getCallState();
        // Vibration follows only a plain incoming call, not a conference, unlike the sound choice
        // made in isIncomingCall.
        if (callState == CallState.RECEIVE_CALL) {
            applyVibrationMode(vibrationMode);
        }
    }

    public void release() {
        stopPlaying();
        stopVibration();
    }
}
