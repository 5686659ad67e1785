package com.vc.jnilib.data;

/**
 * Preview of a file attached to a chat message, as the native engine hands it over with
 * ChatV2MessageJni; the Java side only carries it.
 */
public class FilePreviewJni {
}
