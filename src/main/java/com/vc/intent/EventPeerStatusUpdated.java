/*
 * Holds a peer id set by the constructor and returns it unchanged from getPeerId.
 */
package com.vc.intent;

/**
 * Event carrying the id of a peer whose status was updated.
 */
public class EventPeerStatusUpdated {

	private String mPeerId;

	public EventPeerStatusUpdated(String peerId) {
		mPeerId = peerId;
	}

	public String getPeerId() {
		return mPeerId;
	}

}
