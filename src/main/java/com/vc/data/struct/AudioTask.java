/*
 * Immutable sound request. Each constructor leaves path null, and the two-argument form passes a
 * loopCount of 0, so that sound loops until stopped.
 */
package com.vc.data.struct;

/**
 * A sound to play: a raw resource, or the file at path when path is set. A loopCount of 0 loops
 * until stopped.
 */
public class AudioTask {
    public final int resId;
    public final String path;
    public final int streamType;
    public final int loopCount;

    public AudioTask(int resId, int streamType) {
        this(resId, streamType, 0);
    }

    public AudioTask(int resId, int streamType, int loopCount) {
        this.resId = resId;
        this.path = null;
        this.streamType = streamType;
        this.loopCount = loopCount;
    }
}
