/*
 * Turns the conference sub-type code read from the native manager into a constant by its ordinal
 * position.
 */
package com.vc.data.enums;

import com.vc.app.App;

public enum GroupConferenceSubType {
	GCST_FULL, 
	GCST_ALL_TO_OWNER,
	GCST_PENDING_ALL_TO_OWNER,
	GCST_ROLE;

	private static final boolean PRINT_LOG = false;
	private static final String TAG = GroupConferenceSubType.class.getSimpleName();
	
	/**
	 * Returns null for codes outside 0 to 3, so getCurrentType can also return null.
	 */
	public static GroupConferenceSubType getType(int type) {
		GroupConferenceSubType result = null;
		
		if ((type >= 0) && (type < GroupConferenceSubType.values().length)) {
			result = GroupConferenceSubType.values()[type];
		}
		
		return result;
	}
	
	public static GroupConferenceSubType getCurrentType() {
		return getType(App.getManagers().getAppLogic().getJniManager().GetConferenceSubType());
	}
}
