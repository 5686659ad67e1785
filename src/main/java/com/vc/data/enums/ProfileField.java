/*
 * Parses the server's list of editable fields into a set of known profile fields.
 */
package com.vc.data.enums;

import java.util.HashSet;
import java.util.Set;

/**
 * Profile fields the server lets the user edit, named as in the "editable_profile_fields"
 * property.
 */
public enum ProfileField {
	PASSWORD_PLAIN("password_plain");

	private final String mName;

	ProfileField(String name) {
		mName = name;
	}

	/**
	 * Reads a comma separated list of field names; names that match no field are skipped.
	 */
	public static Set<ProfileField> parseFieldsSet(String fields) {
		Set<ProfileField> result = new HashSet<>();
		// An empty string splits into one blank name that matches nothing, so the result is an
		// empty set. A null argument throws, and repeated names collapse into one set entry.
		for (String name : fields.split(",")) {
			String trimmed = name.trim();
			for (ProfileField field : values()) {
				if (field.mName.equals(trimmed)) {
					result.add(field);
				}
			}
		}
		return result;
	}
}
