/*
 * Wraps a list of peers in one object; getPeerList returns the held list itself, not a copy.
 */
package com.vc.data.contacts;

import java.util.ArrayList;

/**
 * A snapshot list of peers handed out by PeerStorage and SearchHandler.
 */
public class PeerListWrapper
{
    private final ArrayList<PeerDescription> mPeerList;

    public PeerListWrapper(ArrayList<PeerDescription> peerList)
    {
        mPeerList = peerList;
    }

    public ArrayList<PeerDescription> getPeerList()
    {
        return mPeerList;
    }
}
