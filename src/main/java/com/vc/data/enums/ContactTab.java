/*
 * Contacts screen tabs with explicit int codes; toInt gives the code, which follows the
 * declaration order 0 to 3.
 */
package com.vc.data.enums;

/**
 * Tabs of the contacts screen; the code travels in the intent that opens the screen.
 */
public enum ContactTab {
	AddressBook(0),
	CallHistory(1),
	Chats(2),
	SHARE_SCREEN(3);

	private int value;

	ContactTab(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}
}
