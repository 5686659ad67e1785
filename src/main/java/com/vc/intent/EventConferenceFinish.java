/*
 * Carries the conference duration as an int, fixed at construction.
 */
package com.vc.intent;

/**
 * Posted when the conference has finished, with its duration.
 */
public class EventConferenceFinish {

	private int mDuration;

	public EventConferenceFinish(int duration) {
		mDuration = duration;
	}

}
