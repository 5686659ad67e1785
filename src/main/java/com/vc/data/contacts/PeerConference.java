/*
 * Describes one conference participant: a peer id, a role kept as a raw index, and four flags for
 * broadcast, slide show, desktop sharing and data track. The role index is turned into a
 * ParticipantRole on each read, and isLeader and isOnPodium build on that. Update() overwrites
 * every field in place from a UTF-8 byte id, while clone() makes an independent copy.
 */
package com.vc.data.contacts;

import com.vc.data.enums.ParticipantRole;
import com.vc.utils.txt.FormatHelper;

public class PeerConference implements Cloneable
{
	private static final String TAG = PeerConference.class.getSimpleName();
	private static final boolean PRINT_LOG = false;
	
	private String PeerId;
	/**
	 * Raw index; getRole maps it through ParticipantRole.getRoleByIndex on every call.
	 */
	private int Role;
	private boolean Broadcast;
	private boolean SlideShowFlag;
	private boolean DesktopSharingFlag;	
	private boolean DataTrackEnabled;

	public PeerConference(String peerId, int role, boolean broadcast, boolean slideShowFlag, boolean desktopSharingFlag, boolean dataTrackEnabled) 
	{
		super();
		this.PeerId = peerId;
		this.Role = role;
		this.Broadcast = broadcast;
		this.SlideShowFlag = slideShowFlag;
		this.DesktopSharingFlag = desktopSharingFlag;
		this.DataTrackEnabled = dataTrackEnabled;
	}


	public interface PeerConferenceSource
	{
		PeerConference getPeerConference();
	}
	
	public PeerConference() 
	{
	}

	public String getPeerId() {
		return PeerId;
	}


	public ParticipantRole getRole() {
		return ParticipantRole.getRoleByIndex(Role);
	}



    public boolean isLeader()
    {
        return getRole() == ParticipantRole.PR_LEADER;
    }

    
	public boolean isBroadcast() {
		return Broadcast;
	}


	public boolean isSlideShowFlag() {
		return SlideShowFlag;
	}


	public boolean isDesktopSharingFlag() {
		return DesktopSharingFlag;
	}


	public boolean isDataTrackEnabled() {
		return DataTrackEnabled;
	}

	public boolean isOnPodium()
	{
		ParticipantRole role = getRole();
		// Both podium and reporter roles count as being on the podium.
		return role == ParticipantRole.PR_PODIUM || role == ParticipantRole.PR_REPORTER;
	}

	public void Update(byte[] peerId, int role, boolean broadcast, boolean slideShowFlag, boolean desktopSharingFlag, boolean dataTrackEnabled) {
		// The id arrives as UTF-8 bytes and is decoded with FormatHelper before it is stored.
		PeerId = FormatHelper.fromUTF8(peerId);
		Role = role;
		Broadcast = broadcast;
		SlideShowFlag = slideShowFlag;
		DesktopSharingFlag = desktopSharingFlag;
		DataTrackEnabled = dataTrackEnabled;
	}

	@Override
	public PeerConference clone(){
		// A field-by-field copy; Strings are immutable, so the copy shares no changeable state
		// with the original.
		return new PeerConference(PeerId, Role, Broadcast, SlideShowFlag, DesktopSharingFlag, DataTrackEnabled);
	}

	@Override
	public String toString() {
		// Shows both the mapped role and its raw index.
		return "PeerConference [PeerId=" + PeerId + ", Role=" + getRole()+" "+Role + ", Broadcast=" + Broadcast + ", SlideShowFlag=" + SlideShowFlag + ", DesktopSharingFlag=" + DesktopSharingFlag
				+ ", DataTrackEnabled=" + DataTrackEnabled + "]";
	}
	
}
