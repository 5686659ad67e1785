/*
 * Stores the status map passed to the constructor by reference, null included; the map is not
 * copied, so later changes to it stay visible.
 */
package com.vc.intent;

import java.util.HashMap;

/**
 * Posted when the whole contact list was refreshed. Unlike EventEndStatusUpdate it is posted
 * without single statuses (null).
 */
public class EventPeerListUpdated {

	private HashMap<String, Integer> mStatuses;

	public EventPeerListUpdated(HashMap<String, Integer> statuses) {
		mStatuses = statuses;
	}

}
