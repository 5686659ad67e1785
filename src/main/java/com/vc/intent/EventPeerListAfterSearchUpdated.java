/*
 * Stores the busy flag passed to the constructor in a private field, once per instance.
 */
package com.vc.intent;

/**
 * Posted when a peer search has updated the peer list; busy marks a search that is not finished.
 */
public class EventPeerListAfterSearchUpdated {

	private boolean mIsBusy;

	public EventPeerListAfterSearchUpdated(boolean isBusy) {
		mIsBusy = isBusy;
	}

}
