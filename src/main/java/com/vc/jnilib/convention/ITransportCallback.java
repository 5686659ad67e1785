/*
 * Connection events from the native engine: state machine transitions, an unreachable server, and
 * server settings after a connection attempt.
 */
package com.vc.jnilib.convention;

/**
 * Server connection callbacks of the native engine.
 */
public interface ITransportCallback {

    void OnFSMStateChanged(int oldState, int newState);

    void OnServerUnavailable(byte[] serverIdRaw, boolean reconnecting);

    void OnServerUpdate(boolean serviceIsON, byte[] hostRaw, int port, int result, boolean autologin, boolean keepAlive);
}
