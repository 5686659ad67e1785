/*
 * Pairs the offering peer's id with the offered role, both fixed at construction.
 */
package com.vc.intent;

import com.vc.data.enums.ParticipantRole;

/**
 * Event carrying a conference role offered by a peer.
 */
public class EventConferenceRoleOffer {

	private String mPeerId;
	private ParticipantRole mRole;

	public EventConferenceRoleOffer(String peerId, ParticipantRole role) {
		mPeerId = peerId;
		mRole = role;
	}

}
