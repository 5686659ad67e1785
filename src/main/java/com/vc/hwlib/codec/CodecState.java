/*
 * Turns hardware video encoding and decoding on or off per codec in the native layer. It passes a
 * four-character codec code and a flag to the JNI manager, reached through the app's managers. It
 * also defines four numbered codec status levels.
 */
package com.vc.hwlib.codec;

import com.vc.app.App;

public class CodecState {
    static public String CODEC_STATE_TAG = "CodecState";

    // define list of codecs
    public static final int h264_FOURCC = 0x34366876;
    public static final int VP8_FOURCC = 0x30387670;


    public final static int UNAVAILABLE = 0;
    public final static int BLACK_LISTED = 1;
    public final static int UNTESTED = 2;
    public final static int WHITE_LISTED = 3;

    /**
     * Each setter looks up the JNI manager again through App.getManagers() on every call; the H264
     * and VP8 pairs differ only in the code they pass.
     */
    public static void setHardwareVideoDecode_H264(boolean enabled) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoDecode(h264_FOURCC, enabled);
    }

    public static void setHardwareVideoEncode_H264(boolean enabled) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoEncode(h264_FOURCC, enabled);
    }

    public static void setHardwareVideoDecode_VP8(boolean enabled) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoDecode(VP8_FOURCC, enabled);
    }

    public static void setHardwareVideoEncode_VP8(boolean enabled) {
        App.getManagers().getAppLogic().getJniManager().SetHardwareVideoEncode(VP8_FOURCC, enabled);
    }
}
