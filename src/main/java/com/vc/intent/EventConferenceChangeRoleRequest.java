/*
 * Pairs a peer id with the role that peer asks for. Both values are set once in the constructor
 * and are read-only through the getters.
 */
package com.vc.intent;

import com.vc.data.enums.ParticipantRole;

/**
 * Event carrying a peer's request to change its conference role.
 */
public class EventConferenceChangeRoleRequest {

	private String mPeerId;
	private ParticipantRole mRole;

	public EventConferenceChangeRoleRequest(String peerId, ParticipantRole role) {
		mPeerId = peerId;
		mRole = role;
	}

	public String getPeerId() {
		return mPeerId;
	}

	public ParticipantRole getRole() {
		return mRole;
	}

}
