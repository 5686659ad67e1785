/*
 * Immutable peer limits for a conference type, with a precomputed "roles x peers" label.
 */
package com.vc.data;

import com.vc.data.enums.ConferenceType;

public final class ConferenceProperties {

	public final ConferenceType type;
	public final int maxPeerCount;
	public final int maxRolePublic;
	public final String peerLimitsStr;

	public ConferenceProperties(final ConferenceType type, final int maxPeerCount) {
		this.type = type;
		this.maxPeerCount = maxPeerCount;
		// Derives the public-role count: 1 when any peers are allowed, otherwise 0. For example, 5
		// peers gives the label "1x5" and 0 peers gives "0x0".
		this.maxRolePublic = maxPeerCount > 0 ? 1 : 0;
		// Assigned last because the label reads both limit fields.
		this.peerLimitsStr = getPeerLimitStr();
	}

	public ConferenceProperties(final ConferenceType type, final int maxPeerCount, int maxRolePublic) {
		this.type = type;
		this.maxPeerCount = maxPeerCount;
		this.maxRolePublic = maxRolePublic;
		this.peerLimitsStr = getPeerLimitStr();
	}

	private String getPeerLimitStr() {
		return String.valueOf(maxRolePublic) + 'x' + maxPeerCount;
	}

	/**
	 * True only when both limits are zero.
	 */
	public boolean noPeerAllowed() {
		return maxPeerCount == 0 && maxRolePublic == 0;
	}

	@Override
	public String toString() {
		return "ConferenceProperties [type=" + type + ", maxPeerCount=" + maxPeerCount + ", maxRolePublic="
				+ maxRolePublic + ", peerLimitsStr=" + peerLimitsStr + "]";
	}
}
