/*
 * Carries one int result status, fixed at construction.
 */
package com.vc.intent;

/**
 * Posted with the result status of a conference started through an external scheme.
 */
public class EventConferenceResult {

	private int mResult;

	public EventConferenceResult(int result) {
		mResult = result;
	}

}
