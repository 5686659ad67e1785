/*
 * Immutable payload with a conference id and name. The constructor overwrites the empty defaults,
 * so a null argument is stored as given.
 */
package com.vc.intent;

public class EventConferenceJoinReceived {

	private String mConferenceId = "";
	private String mConferenceName = "";

	public EventConferenceJoinReceived(String conferenceId, String conferenceName) {
		mConferenceId = conferenceId;
		mConferenceName = conferenceName;
	}

	public String getConferenceId() {
		return mConferenceId;
	}

	public String getConferenceName() {
		return mConferenceName;
	}

}
