/*
 * Holds one history entry: user id, date, chat message and call type. pushData returns a new row
 * built from its arguments and leaves the receiver unchanged.
 */
package com.vc.gui.logic.listview;

import com.vc.data.enums.CallTypes;
import com.vc.interfaces.HistoryRowHolder;

public class HistoryRow implements HistoryRowHolder {
	private long mDate;
	private CallTypes mCallType;
	private String mChatMsg;
	private String mUserId;

	@Override
	public HistoryRow pushData(String userId, long date, String chatMsg, CallTypes callType) {
		return new HistoryRow(userId, date, chatMsg, callType);
	}

	private HistoryRow(final String userId, final long date, final String chatMsg, final CallTypes callType) {
		this.mUserId = userId;
		this.mDate = date;
		this.mChatMsg = chatMsg;
		this.mCallType = callType;
	}

	public CallTypes getCallType() {
		return mCallType;
	}

	public String getChatMsg() {
		return mChatMsg;
	}

	public long getDate() {
		return mDate;
	}

	public String getUserId() {
		return mUserId;
	}
}
