/*
 * Carries one peer id, fixed at construction and read back through its getter.
 */
package com.vc.intent;

/**
 * Event carrying the id of a peer that asks to enter the conference.
 */
public class EventConferenceEntryRequest {

	private String mPeerId;

	public EventConferenceEntryRequest(String peerId) {
		mPeerId = peerId;
	}

	public String getPeerId() {
		return mPeerId;
	}

}
