/*
 * Holds the removed contact's id, set once by the constructor.
 */
package com.vc.intent;

/**
 * Sticky event carrying the id of a removed contact.
 */
public class EventPeerRemoved {

	private String mPeerId;

	public EventPeerRemoved(String peerId) {
		mPeerId = peerId;
	}

}
