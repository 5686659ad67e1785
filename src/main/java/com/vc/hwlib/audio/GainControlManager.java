/*
 * Creates gain control helpers: below API 16 it returns a private implementation whose methods do
 * nothing and report false, otherwise GainControlManagerImpl16. Each getInstance call returns a
 * new object.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioRecord;
import android.os.Build;

import com.vc.interfaces.CustomAudioEffect;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public abstract class GainControlManager implements CustomAudioEffect {

    public static GainControlManager getInstance() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // no-op implementation for older API levels
            return new DefaultGainControlManagerImpl();
        }
        return new GainControlManagerImpl16();
    }

    public abstract void initAudioSource(final AudioRecord audioRecord);

    /**
     * Lets gain control calls run unchanged on any API level: nothing is created or released, and
     * every query returns false.
     */
    private static final class DefaultGainControlManagerImpl extends GainControlManager {

        @Override
        public void initAudioSource(final int audioSource) {
        }

        @Override
        public void initAudioSource(final AudioRecord audioRecord) {
        }

        @Override
        public boolean isAvailable() {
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
