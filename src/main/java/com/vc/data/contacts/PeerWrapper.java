/*
 * Wraps one peer, possibly null, so that a missing peer can still be passed around as an object.
 */
package com.vc.data.contacts;

/**
 * A peer looked up in PeerStorage; the peer is null when the id was not found.
 */
public class PeerWrapper
{
    private final PeerDescription mOriginPeer;

    public PeerWrapper(PeerDescription originPeer)
    {
        mOriginPeer = originPeer;
    }

    public PeerDescription getOriginPeer()
    {
        return mOriginPeer;
    }
}
