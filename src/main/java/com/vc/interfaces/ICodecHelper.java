/*
 * Looks up encoder and decoder MediaCodecInfo by mime type, reports the chosen mime strings,
 * encode and decode support, and membership in black and white lists.
 */
package com.vc.interfaces;

import android.media.MediaCodecInfo;

/**
 * Hardware video codecs of the device and their use.
 */
public interface ICodecHelper extends IManagers {

    void inquiryInstalledCodecList();

    MediaCodecInfo getEncoderByMime(String value);

    MediaCodecInfo getDecoderByMime(String value);

    String getEcoderMime();

    String getDecoderMime();

    boolean isEncodingSupported();

    boolean isDecodingSupported();

    boolean isInBlackList();

    boolean isInWhiteList();
}
