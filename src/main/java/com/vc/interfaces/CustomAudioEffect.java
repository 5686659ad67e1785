/*
 * Reports availability, usability and the enabled state as separate booleans, takes an int audio
 * source, and frees the effect through release.
 */
package com.vc.interfaces;

/**
 * A platform audio effect (gain control, echo canceler) bound to the audio session of a recorder.
 */
public interface CustomAudioEffect {

    void initAudioSource(int audioSource);

    boolean isAvailable();

    boolean isEnabled();

    boolean isUsable();

    void release();

    void setEnabled(boolean val);
}
