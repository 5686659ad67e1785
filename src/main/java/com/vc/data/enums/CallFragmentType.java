/*
 * Names the fragment the call screen shows; Call derives it from the call state.
 */
package com.vc.data.enums;

public enum CallFragmentType {
	CONFERENCE_GL_VIEW,
	PLACE_CALL,
	RECEIVE_CALL
}
