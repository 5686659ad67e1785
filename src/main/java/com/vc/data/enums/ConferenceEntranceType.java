/*
 * How a conference is entered; only entry by conference id is declared.
 */
package com.vc.data.enums;

public enum ConferenceEntranceType {
	BY_CONFERENCE_ID
}
