/*
 * Wraps a map from peer id to status for subscribers to read.
 */
package com.vc.intent;

import java.util.HashMap;

/**
 * Event carrying a batch of changed peer statuses, peer id to status.
 */
public class EventEndStatusUpdate {

	private HashMap<String, Integer> mResult;

	/**
	 * The map is stored and returned by reference with no copy, so every receiver sees and shares
	 * one map.
	 */
	public EventEndStatusUpdate(HashMap<String, Integer> result) {
		mResult = result;
	}

	public HashMap<String, Integer> getResult() {
		return mResult;
	}

}
