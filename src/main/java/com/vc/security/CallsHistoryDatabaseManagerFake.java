/*
 * Stands in for the call-history database with no storage behind it. Writes and clears are
 * ignored, both count methods return zero, getMissedPeers returns a new empty list, and every
 * cursor query returns null. There is no singleton accessor, so instances are created directly.
 */
package com.vc.security;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;

import java.util.ArrayList;

public class CallsHistoryDatabaseManagerFake implements ICallHistoryDatabaseManager {

	@Override
	public void configureManager() {

	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	@Override
	public void addCall(CallTypes type, String ownerId, String accountId, String number, long callTime, boolean isRead) {

	}

	@Override
	public void multipleAddCallTest(int countToAdd, CallTypes type, String ownerId, String accountId, String number, long callTime, boolean isRead) {

	}

	@Override
	public void clearUserCallHistory(String ownerId) {

	}

	@Override
	public void clearAllUsersCallHistory() {

	}

	@Override
	public void clearMissedFromUser(String ownerId) {

	}

	@Override
	public Cursor getCallsHistoryRow(String[] projections, long id) {
		// Returns null rather than an empty cursor, so callers must check for null before moving
		// or closing it.
		return null;

	}

	@Override
	public Cursor getCallsHistoryRow(String[] projections, String ownerId, String[] accId, int limit) {
		return null;
	}

	@Override
	public int getCallsHistoryCount(String ownerId, String[] accId) {
		return 0;
	}

	@Override
	public ArrayList<String> getMissedPeers(String ownerId) {
		return new ArrayList<>();
	}

	@Override
	public Cursor getCallsHistoryIds(String ownerId, String[] accId) {
		return null;
	}

	@Override
	public void markAllCallsAsReaded() {

	}

	@Override
	public int getCallsHistoryCount(String ownerId, String accountId, CallHistoryRow callType) {
		return 0;
	}
}
