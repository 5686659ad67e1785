/*
 * Converts phone categories to and from ordinal positions. toType throws for indexes outside 0 to
 * 4.
 */
package com.vc.data.enums;

public enum PhoneType {
	INVALID,
	MOBILE,
	WORK,
	HOME,
	OTHER;

	public static PhoneType toType(int cat){
		return PhoneType.values()[cat];
	}

	public int toInt(PhoneType type){
		return type.ordinal();
	}
}
