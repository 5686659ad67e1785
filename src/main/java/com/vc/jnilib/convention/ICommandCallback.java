/*
 * Remote control requests from a peer, each carrying the sender's raw id: flash, expert mode,
 * rotation and a target point.
 */
package com.vc.jnilib.convention;

/**
 * Remote command callbacks of the native engine.
 */
public interface ICommandCallback {

    void OnCommandCameraFlash(byte[] peerID, boolean enable);

    void OnCommandExpertMode(byte[] peerID, boolean enable);

    void OnCommandRotate(byte[] peerID, int angle);

    void OnCommandShowTarget(byte[] peerID, int x, int y);
}
