/*
 * Mutable payload pairing a peer id with a role. The role stays -1 and the peer id null until
 * their setters run.
 */
package com.vc.intent;

public class EventConferenceRoleNotify {

	private String peerId;
	private int participantRole = -1;

	public String getPeerId() {
		return peerId;
	}

	public int getRole() {
		return participantRole;
	}

	public void setPeerId(String peerId) {
		this.peerId = peerId;
	}

	public void setRole(int role) {
		this.participantRole = role;
	}

}
