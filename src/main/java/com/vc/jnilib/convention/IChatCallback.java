/*
 * Chat and related events that the native engine delivers to Java, mostly as raw byte arrays that
 * the implementer must decode.
 */
package com.vc.jnilib.convention;

import com.vc.jnilib.data.ChatV2MessageJni;

/**
 * Chat callbacks of the native engine.
 */
public interface IChatCallback {

    /**
     * This is the only method here that returns a value to the engine.
     */
    int GetVideoRecordState(byte[] stact);

    void OnChatGroupMessageRequest();

    void OnChatMessageReceived(ChatV2MessageJni msg);

    /**
     * A plain-text overload that sits beside the structured ChatV2MessageJni version.
     */
    void OnChatMessageReceived(String fromPeerId, String text, String toPeerId, long timestamp);

    void OnChatMessageRequest(byte[] msg);

    void OnRecordRequestReceived(byte[] nick);

    void OnSlideShowPlay(byte[] peerId, byte[] password, byte[] arg2, byte[] arg3, int arg4, int arg5, int arg6, int arg7);

    void OnSlideShowStop(byte[] peerId);
}
