/*
 * Holds the int answer passed to the constructor in a private field.
 */
package com.vc.intent;

/**
 * Posted with the answer to the own role (podium) request.
 */
public class EventOnPodiumInvitationResult {

	private int mAnswer;

	public EventOnPodiumInvitationResult(int answer) {
		mAnswer = answer;
	}

}
