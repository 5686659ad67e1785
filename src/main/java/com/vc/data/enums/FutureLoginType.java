/*
 * Login kind still to come: NONE or FACEBOOK.
 */
package com.vc.data.enums;

public enum FutureLoginType {
	NONE,
	FACEBOOK
}
