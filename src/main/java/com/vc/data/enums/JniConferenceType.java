/*
 * Turns the conference type code read from the native manager into a constant by its ordinal
 * position.
 */
package com.vc.data.enums;

import com.vc.app.App;

public enum JniConferenceType {
	CT_PRIVATE, 
	CT_PRIVATE_DIRECTLY,
	CT_PUBLIC,
	CT_HALF_PRIVATE,
	CT_BROADCAST,
	CT_MULTISTREAM,
	CT_INTERCOM,
	CT_VIPPUBLIC;

	private static final boolean PRINT_LOG = false;
	private static final String TAG = JniConferenceType.class.getSimpleName();
	
	/**
	 * Returns null for codes outside 0 to 7, and getCurrentType passes that null on.
	 */
	public static JniConferenceType getType(int type) {
		JniConferenceType result = null;
		
		if ((type >= 0) && (type < JniConferenceType.values().length)) {
			result = JniConferenceType.values()[type];
		}
		
		return result;
	}
	
	public static JniConferenceType getCurrentType() {
		return getType(App.getManagers().getAppLogic().getJniManager().GetConferenceType());
	}
}
