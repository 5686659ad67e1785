/*
 * Contact list, ban list, profile, picture, search and presence events that the native engine
 * reports to Java, with ids and names as raw bytes.
 */
package com.vc.jnilib.convention;

import com.vc.data.contacts.PeerDescription;

/**
 * Contact and presence callbacks of the native engine.
 */
public interface IContactCallback {

    void OnBanListUpdated();

    void OnExternalContactsUpdate(byte[][] ids, byte[][] aliases);

    void OnMyPictureUpdated();

    void OnMyProfileDetailsUpdated(int result);

    void OnMyProfilePasswordUpdate(int result);

    /**
     * The cause comes with both arrival and deletion and gives the reason as an int.
     */
    void OnPeerArrived(byte[] idRaw, byte[] displayNameRaw, int cause);

    void OnPeerDeleted(byte[] idRaw, int cause);

    void OnPeerDetailsUpdated(byte[] details);

    void OnPeerListUpdated(PeerDescription[] peers, boolean reset);

    void OnPhonesEndUpdate(byte[][] deviceIds);

    void OnPictureUpdate(byte[] idRaw);

    void OnSearchFinished(byte[] message, boolean isNeedToWait);

    void OnStatusEndUpdate(byte[][] peersExt, byte[] states, boolean isBroadcast);
}
