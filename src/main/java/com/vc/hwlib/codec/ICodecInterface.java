/*
 * Implementations wrap one codec: init selects it by name and format values, setMediaFormat sets
 * frame size, delta and bitrate, and convert processes one frame into the output buffer.
 */
package com.vc.hwlib.codec;

/**
 * A hardware video codec: configured once, then fed frame by frame.
 */
public interface ICodecInterface {

    String getCodecClassName();

    boolean init(String name, String tag, int profile, int level, int color);

    void setMediaFormat(int width, int height, int delta, int bitrate);

    boolean isKeyFrame();

    long convert(byte[] in, byte[] out, long timeMs);

    boolean setBitrate(int bitrate);

    boolean requestKeyFrame();

    void release();
}
