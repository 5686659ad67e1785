/*
 * pushData builds a HistoryRow from a user id, timestamp, chat text and call type.
 */
package com.vc.interfaces;

import com.vc.data.enums.CallTypes;
import com.vc.gui.logic.listview.HistoryRow;

/**
 * A row of the call history list.
 */
public interface HistoryRowHolder {

    HistoryRow pushData(String userId, long date, String chatMsg, CallTypes callType);
}
