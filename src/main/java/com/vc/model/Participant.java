/*
 * Holds one peer's membership in a conference: its role, its leader type and a podium flag. It
 * starts as an ordinary participant, and the isX methods are derived from the role and leader type
 * fields.
 */
package com.vc.model;

import com.vc.data.enums.LeaderType;
import com.vc.data.enums.ParticipantRole;

public class Participant {
	
	private String mPeerId;
	private String mConferenceSID;
	private ParticipantRole mRole;
	private LeaderType mLeaderType;
	private boolean flagOnPodium;
	
	public Participant(String peerId, String conferenceSId) {
		this.mPeerId = peerId;
		this.mConferenceSID = conferenceSId;
		this.flagOnPodium = false;
		this.mRole = ParticipantRole.PR_COMMON;
		this.mLeaderType = LeaderType.LT_COMMON;
	}
	
	public String getConferenceSID() {
		return mConferenceSID;
	}
	
	public LeaderType getLeaderType() {
		return mLeaderType;
	}
	
	public String getPeerId() {
		return mPeerId;
	}
	
	public ParticipantRole getRole() {
		return mRole;
	}
	
	public boolean isModerator() {
		return mLeaderType == LeaderType.LT_MODERATOR;
	}
	
	public boolean isOnPodium() {
		// Podium and reporter roles always count as on the podium; a leader counts only while
		// flagOnPodium is set, and every other role never does.
		return mRole == ParticipantRole.PR_PODIUM || mRole == ParticipantRole.PR_REPORTER || (mRole == ParticipantRole.PR_LEADER && flagOnPodium);
	}
	
	public boolean isOperator() {
		return mLeaderType == LeaderType.LT_OPERATOR;
	}
	
	public boolean isOwner() {
		return mLeaderType == LeaderType.LT_OWNER;
	}
	
	/**
	 * Converts numeric indices into enum values through the enums' own lookups, and replaces all
	 * three fields together.
	 */
	public void setInfo(int roleIndex, int leadTypeIndex, boolean flagOnPodium) {
		mRole = ParticipantRole.getRoleByIndex(roleIndex);
		mLeaderType = LeaderType.getLeaderTypeByIndex(leadTypeIndex);
		this.flagOnPodium = flagOnPodium;
	}
	
	public void setLeaderType(LeaderType leaderType) {
		mLeaderType = leaderType;
	}
	
	public void setRole(ParticipantRole role) {
		mRole = role;
	}
}
