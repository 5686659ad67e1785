/*
 * Holds a peer id set by the constructor and returns it unchanged from getPeerId.
 */
package com.vc.intent;

/**
 * Event carrying the id of a peer whose picture was updated.
 */
public class EventPictureUpdated {

	private String mPeerId;

	public EventPictureUpdated(String peerId) {
		mPeerId = peerId;
	}

	public String getPeerId() {
		return mPeerId;
	}

}
