/*
 * A null-object ICodecHelper: lifecycle calls do nothing, and every query answers with null or
 * false.
 */
package com.vc.security;

import android.media.MediaCodecInfo;

import com.vc.interfaces.ICodecHelper;

/**
 * Codec helper used while the app is not in NORMAL state: no codec is listed, so hardware
 * encoding and decoding are reported as unsupported.
 */
public class CodecManagerFake implements ICodecHelper {

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void inquiryInstalledCodecList() {

    }

    @Override
    public MediaCodecInfo getEncoderByMime(String value) {
        // Null means no codec matches the MIME type, so callers must check before use.
        return null;
    }

    @Override
    public MediaCodecInfo getDecoderByMime(String value) {
        return null;
    }

    @Override
    public String getEcoderMime() {
        // The MIME type is null as well, which matches the absence of any codec.
        return null;
    }

    @Override
    public String getDecoderMime() {
        return null;
    }

    @Override
    public boolean isEncodingSupported() {
        return false;
    }

    @Override
    public boolean isDecodingSupported() {
        return false;
    }

    /**
     * The codec counts as neither blacklisted nor whitelisted, so no list rule applies.
     */
    @Override
    public boolean isInBlackList() {
        return false;
    }

    @Override
    public boolean isInWhiteList() {
        return false;
    }
}
