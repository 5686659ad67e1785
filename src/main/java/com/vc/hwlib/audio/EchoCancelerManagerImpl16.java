/*
 * Wraps the platform AcousticEchoCanceler for one recording session. initAudioSource creates the
 * effect when the platform reports it available and marks the object initialized; until then
 * isEnabled, setEnabled and release throw IllegalStateException. isUsable probes once per process:
 * it opens a temporary AudioRecord at the default recorder rate, tries to enable an effect on its
 * session, stores OK or BROKEN in a static reference shared by all instances, and releases both
 * the effect and the recorder.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import com.vc.data.enums.FirstAudioEffectCheckState;

import java.util.concurrent.atomic.AtomicReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class EchoCancelerManagerImpl16 extends EchoCancelerManager {

    private static final String TAG = "EchoCancelerManagerImpl16";

    private static final boolean PRINT_LOG = false;

    /**
     * Null until the first probe; after that, isUsable on any instance returns the cached OK or
     * BROKEN without opening a recorder.
     */
    private static AtomicReference<FirstAudioEffectCheckState> sFirstAecCheckState = new AtomicReference<>(
            null);

    private AcousticEchoCanceler mAec;

    private boolean mIsInited;

    @Override
    public void initAudioSource(final int audioSource) {
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                mAec = AcousticEchoCanceler.create(audioSource);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        // Set even when no effect could be created; the methods below check mAec for null
        // separately.
        mIsInited = true;
    }

    @Override
    public void initAudioSource(final AudioRecord audioRecord) {
        initAudioSource(audioRecord.getAudioSessionId());
    }

    @Override
    public boolean isAvailable() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (Throwable e1) {
            e1.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isEnabled() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAec != null) {
            return mAec.getEnabled();
        } else {
            return false;
        }
    }

    /**
     * Checks once on a test recording session whether the echo canceler can really be enabled,
     * the result is remembered for later calls.
     */
    @Override
    public boolean isUsable() {
        if (!isAvailable()) {
            return false;
        }
        FirstAudioEffectCheckState state = sFirstAecCheckState.get();
        if (state != null) {
            switch (state) {
                case BROKEN:
                    return false;
                case OK:
                    return true;
                // Any other state falls through to a fresh probe.
                default:
                    // processing below
                    break;
            }
        }
        AudioRecord audioRecorder = null;
        try {
            AudioSettings audioSettings = AudioSettings.getSettingsForRate(AudioSettings.getSampleRateDefaultRecorder());
            audioRecorder = new AudioRecord(AudioSettings.AUDIO_RECORDER_SOURCE,
                    AudioSettings.getSampleRateDefaultRecorder(), AudioSettings.IN_CHANNEL_FORMAT,
                    AudioSettings.AUDIO_FORMAT, audioSettings.audioRecorderBufferSizeInBytes);
            // Creates the effect on the test recorder's session and marks this object initialized,
            // which setEnabled below requires.
            initAudioSource(audioRecorder.getAudioSessionId());
        } catch (Throwable iae) {
            Log.e(TAG, "Have some problem with init AudioRecord. AudioRecord throw IllegalArgumentException");
        }
        boolean isSupported;
        if (mAec != null) {
            setEnabled(true);
            // Reading the flag back after enabling shows whether the platform really accepted the
            // request; that answer becomes the cached state.
            isSupported = mAec.getEnabled();
            sFirstAecCheckState.set(isSupported ? FirstAudioEffectCheckState.OK : FirstAudioEffectCheckState.BROKEN);
            // The effect tested here is released and mAec no longer refers to it.
            mAec.release();
            // Leaves this instance without an effect, so isEnabled returns false until
            // initAudioSource runs again.
            mAec = null;
        } else {
            sFirstAecCheckState.set(FirstAudioEffectCheckState.BROKEN);
            isSupported = false;
        }
        // Release the resources associated with the recorder when they are no longer needed
        if (audioRecorder != null) {
            audioRecorder.release();
        }

        return isSupported;
    }

    @Override
    public void release() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAec != null) {
            mAec.release();
        }
    }

    @Override
    public void setEnabled(final boolean val) {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAec != null) {
            if (val != mAec.getEnabled()) {
                mAec.setEnabled(val);
            }
        }
    }

}
