/*
 * Login, logout, rights and login-progress events from the native engine. OnRightsUpdated carries
 * a rights int like the mask ClientRights decodes.
 */
package com.vc.jnilib.convention;

/**
 * Login callbacks of the native engine.
 */
public interface ILoginCallback {

    void OnLogin(byte[] myIdRaw, int resultCode, byte[] cookieRaw, byte[] uIdRaw);

    void OnLogout(int result, int cause);

    void OnRightsUpdated(int rights);

    void OnUserLoginProcessing(byte[] extIdRaw, byte[] deviceRaw);
}
