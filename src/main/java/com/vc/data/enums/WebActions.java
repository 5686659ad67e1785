/*
 * Parses link commands into an action and a peer id, pairing each constant with the text of its do
 * value.
 */
package com.vc.data.enums;

import android.util.Pair;

/**
 * Actions a link can ask for, written as "peerId?do=action" after the scheme, the same command
 * syntax the external scheme service reads. UNKNOWN stands for an action no constant names.
 */
public enum WebActions {
	CALL("call"),
	CHAT("chat"),
	CONFERENCE("conference"),
	PROFILE("profile"),
	HISTORY("history"),
	ADD_TO_AB("add_to_addressbook"),
	REMOVE_FROM_AB("remove_from_addressbook"),
	BAN("ban"),
	BAN_ABUSE("ban_abuse"),
	UNBAN("unban"),
	UNKNOWN("");

	private static final String ACTION_KEY = "do";

	private final String mCommand;

	WebActions(String command) {
		mCommand = command;
	}

	/**
	 * Splits the link into its action and its id. Leading slashes are dropped from the id. A link
	 * without a "do" parameter gives CALL when callByDefault is set and UNKNOWN otherwise.
	 */
	public static Pair<WebActions, String> getWebActionCommand(String link, boolean callByDefault) {
		// Splits on both separators, so "/peer?do=chat&x=1" gives "/peer", "do=chat" and "x=1". A
		// link with no separator leaves the whole text as the id.
		String[] parts = link.split("[?&]");
		String peerId = parts[0].replaceFirst("^/+", "");
		// This default holds only while no do parameter has been seen; any do parameter resets the
		// action to UNKNOWN before matching.
		WebActions action = callByDefault ? CALL : UNKNOWN;

		for (int i = 1; i < parts.length; i++) {
			String[] param = parts[i].split("=", 2);
			if (param.length == 2 && ACTION_KEY.equals(param[0])) {
				action = UNKNOWN;
				for (WebActions value : values()) {
					// Matching ignores case, so do=CHAT gives CHAT. When there are several do
					// parameters, the last one decides.
					if (value != UNKNOWN && value.mCommand.equalsIgnoreCase(param[1])) {
						action = value;
					}
				}
			}
		}

		return new Pair<>(action, peerId);
	}
}
