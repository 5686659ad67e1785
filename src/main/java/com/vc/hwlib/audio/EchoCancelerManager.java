/*
 * Picks an echo canceller implementation by API level and attaches it to an AudioRecord or an
 * audio source. Callers get a fresh object from create and drive it through the CustomAudioEffect
 * methods. Below JELLY_BEAN every method does nothing and the effect reports itself as
 * unavailable.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.os.Build;

import com.vc.interfaces.CustomAudioEffect;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class EchoCancelerManager implements CustomAudioEffect {

    /**
     * Returns a new instance on each call. Before JELLY_BEAN the platform has no
     * AcousticEchoCanceler, so a no-op version is used.
     */
    public static EchoCancelerManager create() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // no-op implementation for older API levels
            return new DefaultEchoCancelerManagerImpl();
        }
        return new EchoCancelerManagerImpl16();
    }

    /**
     * Besides the audio source overload from CustomAudioEffect, subclasses also take the
     * AudioRecord itself.
     */
    public abstract void initAudioSource(final AudioRecord audioRecord);

    /**
     * Reports the effect as unavailable and ignores every call.
     */
    private static final class DefaultEchoCancelerManagerImpl extends EchoCancelerManager {

        @Override
        public void initAudioSource(final int audioSource) {
        }

        @Override
        public void initAudioSource(final AudioRecord audioRecord) {
        }

        @Override
        public boolean isAvailable() {
            // isAvailable, isEnabled and isUsable all return false, so callers see an effect they
            // cannot use.
            return false;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }

        @Override
        public boolean isUsable() {
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public void setEnabled(final boolean val) {
        }

    }

}
