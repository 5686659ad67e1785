/*
 * Wraps the platform AutomaticGainControl for one recording session, following the same protocol
 * as the echo canceler wrapper. initAudioSource must run before isEnabled, setEnabled or release.
 * isUsable probes once with a temporary AudioRecord and caches OK or BROKEN in its own static
 * reference, separate from the echo canceler's.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.media.audiofx.AutomaticGainControl;
import android.os.Build;

import com.vc.data.enums.FirstAudioEffectCheckState;

import java.util.concurrent.atomic.AtomicReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GainControlManagerImpl16 extends GainControlManager {

    private static final String TAG = "GainControlManagerImpl16";

    private static final boolean PRINT_LOG = false;

    /**
     * Shared by every instance; once a probe has completed, isUsable answers from this without
     * opening a recorder.
     */
    private static AtomicReference<FirstAudioEffectCheckState> sFirstCheckState = new AtomicReference<FirstAudioEffectCheckState>(
            null);

    private AutomaticGainControl mAgc;

    private boolean mIsInited;

    @Override
    public void initAudioSource(final int audioSource) {
        try {
            if (AutomaticGainControl.isAvailable()) {
                mAgc = AutomaticGainControl.create(audioSource);
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        // Marked initialized whether or not an effect was created, so later calls rely only on the
        // null check of mAgc.
        mIsInited = true;
    }

    @Override
    public void initAudioSource(final AudioRecord audioRecord) {
        initAudioSource(audioRecord.getAudioSessionId());
    }

    @Override
    public boolean isAvailable() {
        try {
            return AutomaticGainControl.isAvailable();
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
        if (mAgc != null) {
            return mAgc.getEnabled();
        } else {
            return false;
        }
    }

    @Override
    public boolean isUsable() {
        if (!isAvailable()) {
            return false;
        }
        FirstAudioEffectCheckState state = sFirstCheckState.get();
        if (state != null) {
            switch (state) {
                case BROKEN:
                    return false;
                case OK:
                    return true;
                // Any other state runs a new probe.
                default:
                    // processing below
                    break;
            }
        }
        final AudioSettings audioSettings = AudioSettings
                .getSettingsForRate(AudioSettings.getSampleRateDefaultRecorder());
        // Unlike the echo canceler probe, a constructor failure here is not caught: the exception
        // leaves isUsable, nothing is cached, and the next call probes again.
        AudioRecord audioRecorder = new AudioRecord(AudioSettings.AUDIO_RECORDER_SOURCE,
                AudioSettings.getSampleRateDefaultRecorder(), AudioSettings.IN_CHANNEL_FORMAT,
                AudioSettings.AUDIO_FORMAT, audioSettings.audioRecorderBufferSizeInBytes);
        initAudioSource(audioRecorder.getAudioSessionId());
        boolean isSupported;
        if (mAgc != null) {
            setEnabled(true);
            // The enabled state read back after the request decides whether the effect counts as
            // working.
            isSupported = mAgc.getEnabled();
            sFirstCheckState.set(isSupported ? FirstAudioEffectCheckState.OK : FirstAudioEffectCheckState.BROKEN);
            // The effect tested here is released and no longer referenced.
            mAgc.release();
            // This instance is left without an effect, so isEnabled reports false until
            // initAudioSource runs again.
            mAgc = null;
        } else {
            sFirstCheckState.set(FirstAudioEffectCheckState.BROKEN);
            isSupported = false;
        }
        // Release the resources associated with the recorder when they are no longer needed
        audioRecorder.release();

        return isSupported;
    }

    @Override
    public void release() {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAgc != null) {
            mAgc.release();
        }
    }

    @Override
    public void setEnabled(final boolean val) {
        if (!mIsInited) {
            throw new IllegalStateException("Not inited!");
        }
        if (mAgc != null) {
            if (val != mAgc.getEnabled()) {
                mAgc.setEnabled(val);
            }
        }
    }

}
