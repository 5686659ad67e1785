/*
 * Presence states of the facade in declaration order, from undefined through offline and online to
 * the busy kinds.
 */
package com.vc.data.enums;

/**
 * Presence status as the facade reports it; userBusy1 to userBusy3 are the public, VIP public
 * and conference-holder kinds of busy.
 */
public enum tUserPresStatus {
	userUndef,
	userUnknown,
	userOffline,
	userOnline,
	userBusy,
	userBusy1,
	userBusy2,
	userBusy3
}
