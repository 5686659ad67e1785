/*
 * Holds the video showing setting; ASK is the one value declared.
 */
package com.vc.data.enums;

/**
 * Stored in the preferences by name (toString).
 */
public enum AllowShowVideoTypes {
	ASK
}
