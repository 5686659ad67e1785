/*
 * Gives each invite channel a string id and an int code. Lookups by either one return UNKNOWN when
 * nothing matches.
 */
package com.vc.data.enums;

public enum SocialInviteType {
	GOOGLE	("fb",		0),
	EMAIL	("email",	1),
	SMS		("sms",		2),
	COMMON	("share",	3),
	SEARCH	("search",	4),
	UNKNOWN	("",		-1);
	
	private String mId;
	private int mIntId;
	
	private SocialInviteType(String id, int intId) {
		mId = id;
		mIntId = intId;
	}
	
	public String getId() {
		return mId;
	}
	
	public int toInt() {
		return mIntId;
	}
	
	public static SocialInviteType getType(int type){
		for(SocialInviteType socialType : values()){
			if (socialType.toInt() == type) return socialType;
		}
		return UNKNOWN;
	}
	
	/**
	 * A null id never matches, since equals is called on each constant's id, so it also returns
	 * UNKNOWN.
	 */
	public static SocialInviteType getType(String id) {
		for (SocialInviteType type : SocialInviteType.values()) {
			if (type.getId().equals(id)) return type;
		}
		return UNKNOWN;
	}
}
