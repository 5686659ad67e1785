/*
 * Lists online contacts as rows for a BaseAdapter, leaving out the local user. The peer list comes
 * from the current conference interlocutor ids and the online status value. updateContacts fetches
 * and sorts the peers, builds new rows, and swaps them into the shared rows list. It then sends
 * either an invalidation or a change notification, depending on whether the row view types still
 * line up.
 */
package com.vc.gui.logic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.interfaces.ContactRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddToConferenceContactsAdapter extends BaseAdapter {

	private final List<ContactRow> rows = new ArrayList<>();
	private LayoutInflater mInflater;

	public AddToConferenceContactsAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Returns true when the sizes differ or any position holds a different view type. For example,
	 * 3 old rows against 4 new rows gives true, while two equal-sized lists of type-0 rows give
	 * false.
	 */
	private boolean isNeedInvalidateList(List<ContactRow> oldList, List<ContactRow> newList) {
		if (oldList.size() == newList.size()) {
			for (int i = 0; i < oldList.size(); i++) {
				if (oldList.get(i).getViewType() != newList.get(i).getViewType()) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public static List<PeerDescription> getAvailableNotInConferenceList() {
		// Takes the ids of the current conference interlocutors and passes them, with the online
		// status value, to build the peer list.
		ArrayList<String> inConferenceIds = MyProfile.getConferenceInterlocutors().getIdList();
		return MyProfile.getContacts().getImageOfContacts(inConferenceIds, PeerStatus.ONLINE.toInt()).getPeerList();
	}

	public int getCount() {
		return rows.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 15;
	}

	public void updateContacts() {
		List<PeerDescription> contacts = getAvailableNotInConferenceList();
		Collections.sort(contacts);

		List<ContactRow> newList = new ArrayList<>();
		String my_ID = MyProfile.getMyId();
		for (PeerDescription pd : contacts) {
			// The local user is skipped with a case-insensitive id match.
			if (!pd.getId().equalsIgnoreCase(my_ID)) {
				ContactRow contactRow = new ContactAbRow(pd, "", "");
				newList.add(contactRow);
			}
		}
		// Computed before rows is cleared, because the check reads the old rows.
		boolean needInvalidateList = isNeedInvalidateList(rows, newList);
		rows.clear();
		rows.addAll(newList);
		// An invalidation is sent when the row count or view-type layout changed; otherwise a
		// plain change notification is enough.
		if (needInvalidateList) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

}
