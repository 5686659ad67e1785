/*
 * Lists online contacts, minus the local user, and tracks which peer ids are selected for the
 * conference. updateContacts rebuilds three things: the rows, the mMap index from peer id to
 * position, and the selected list taken from current conference interlocutors. updateStatuses
 * removes a row when its peer goes offline and rebuilds everything when a peer comes online.
 * setItemClickBehavior must run before binding. The small-screen listener invites a peer directly,
 * while the full-screen listener toggles a peer in or out of the conference and highlights it.
 * Both listeners ignore repeat clicks within 500 ms.
 */
package com.vc.gui.logic.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.logic.listview.AddUserViewHolder;
import com.vc.gui.logic.listview.ContactAbRow;
import com.vc.interfaces.ContactHolder;
import com.vc.interfaces.ContactRow;
import com.vc.interfaces.observer.OnRecyclerViewItemClickListener;
import com.vc.utils.contacts.ContactsManager;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AddUsersToConferenceRecyclerAdapter extends RecyclerView.Adapter<AddUserViewHolder> {

  /**
   * Flags accepted by setItemClickBehavior.
   */
  public static final int FULL_SCREEN_CLICK_BEHAVIOR = 1;
  public static final int SMALL_SCREEN_CLICK_BEHAVIOR = 2;
  private static final String TAG = "AddUsersToConferenceRecyclerAdapter";
  private final List<ContactRow> rows = new ArrayList<>();
  private RecyclerView mRecyclerView;
  private OnRecyclerViewItemClickListener mItemClickListener;
  /**
   * Shared by both click listeners for debouncing. Because it starts at 0, the first click always
   * passes the 500 ms test, and lastTag is not read while it is still null.
   */
  private long lastPeerClickTime;
  private Object lastTag;
  private int lastPosition = -1;
  private final OnRecyclerViewItemClickListener onSmallScreenItemClickListener = new OnRecyclerViewItemClickListener() {
    @Override
    public boolean onItemLongClicked(View view, int position, long id) {
      return true;
    }

    @Override
    public void onItemClicked(View view, int position, long id) {
      Object tag = view.getTag();
      if (tag == null) {
        return;
      }

      long curTime = System.currentTimeMillis();
      // A second click on the same tag within 500 ms is ignored. For example, clicks on one holder
      // at 1000 and 1300 ms handle only the first, while a click on a different holder at 1300 ms
      // is handled.
      if (curTime - lastPeerClickTime > 500 || !lastTag.equals(tag)) {
        if (tag instanceof ContactHolder) {
          ContactHolder holder = ((ContactHolder) tag);
          // Only holders reporting view type 0 send an invite; AddUserViewHolder always reports 0.
          if (holder.getViewType() == 0) {
            App.getManagers().getAppLogic().getJniManager().InvitePeer(Objects.requireNonNull(holder.getContactId()));
          }
        }
      }
      // Updated even for ignored clicks, so a burst of taps each under 500 ms apart triggers only
      // the first.
      lastTag = tag;
      lastPeerClickTime = curTime;

    }
  };
  private List<String> selected = new ArrayList<>();
  private final OnRecyclerViewItemClickListener onFullScreenItemClickListener = new OnRecyclerViewItemClickListener() {
    @Override
    public boolean onItemLongClicked(View view, int position, long id) {
      return true;
    }

    @Override
    public void onItemClicked(View view, int position, long id) {
      if (position < 0) {
        return;
      }
      long curTime = System.currentTimeMillis();
      // The same debounce as the small-screen listener, keyed on adapter position instead of tag.
      if (curTime - lastPeerClickTime > 500 || position != lastPosition) {
        // Toggles the peer: an unselected holder is added to the conference and highlighted;
        // otherwise it is removed and unhighlighted.
        if (view.getTag() instanceof AddUserViewHolder && !selected.contains(((AddUserViewHolder) view.getTag()).getContactId())) {
          MyProfile.getContacts().addConferenceInterlocutor(getContactId(position));
          selected.add(((AddUserViewHolder) view.getTag()).getContactId());
          ((AddUserViewHolder) view.getTag()).hightLightItem();
        } else {
          MyProfile.getContacts().removeConferenceInterlocutor(getContactId(position));
          selected.remove(((AddUserViewHolder) view.getTag()).getContactId());
          ((AddUserViewHolder) view.getTag()).unHightLightItem();
        }
      }
      lastPosition = position;
      lastPeerClickTime = curTime;

    }
  };
  /**
   * Maps peer id to its row index; rebuilt by updateContacts and kept in step with removals.
   */
  private Map<String, Integer> mMap = new HashMap<>();

  public AddUsersToConferenceRecyclerAdapter() {
    // Rows and selection are filled at construction, before any click listener is set.
    updateContacts();
  }

  public static List<PeerDescription> getAvailableInConferenceList() {
    List<String> inConferenceList = MyProfile.getContacts().updateConferenceInterlocutors();
    return MyProfile.getContacts().getImageOfContactsIn(inConferenceList, PeerStatus.ONLINE.toInt()).getPeerList();
  }

  private void updateStatus(String fromPeer, int status) {
    // Any status other than online drops the row. An online status forces a full rebuild, because
    // the new row's sorted position is not known.
    if (status != PeerStatus.ONLINE.toInt()) {
      if (mMap.size() > 0) {
        Integer pos = mMap.get(fromPeer);
        // After a removal the later indexes in mMap are shifted down to match the rows.
        if (pos != null && pos >= 0 && pos < getItemCount()) {
          rows.remove((int) pos);
          mMap.remove(fromPeer);
          // For example, removing position 1 from {a:0, b:1, c:2} leaves {a:0, c:1}.
          for (Map.Entry<String, Integer> e : mMap.entrySet()) {
            if (e.getValue() > pos) {
              e.setValue(e.getValue() - 1);
            }
          }
          // Reports only the single removal, not a full refresh.
          notifyItemRemoved(pos);
        }
      }
    } else {
      updateContacts();
    }

  }

  public String getContactId(int position) {
    // The position must be within rows, or the list lookup throws.
    return rows.get(position).getPeerDesc().getId();
  }

  @Override
  public int getItemCount() {
    return rows.size();
  }

  public List<String> getSelected() {
    return selected;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    mRecyclerView = recyclerView;
    super.onAttachedToRecyclerView(recyclerView);
  }

  @Override
  public void onBindViewHolder(AddUserViewHolder holder, int position) {
    // Throws until setItemClickBehavior has been called with a known flag.
    if (mItemClickListener == null) {
      throw new IllegalArgumentException("At first You must invoke  setItemClickListener()");
    }
    holder.initView(rows.get(position).getPeerDesc().getId(), mItemClickListener);
    // Highlighting is re-derived from selected on every bind, because holders are recycled between
    // peers.
    if (selected.contains(holder.getContactId())) {
      holder.hightLightItem();
    } else {
      holder.unHightLightItem();
    }
  }

  @Override
  public AddUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v;
    AddUserViewHolder addUserViewHolder;
    // Every row uses one layout, whatever the viewType.
    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tc_contact_ab, parent, false);
    addUserViewHolder = new AddUserViewHolder(v);
    return addUserViewHolder;
  }

  public void setItemClickBehavior(int behaviorFlag) {
    OnRecyclerViewItemClickListener onItemClickListener;
    switch (behaviorFlag) {
      case SMALL_SCREEN_CLICK_BEHAVIOR:
        onItemClickListener = onSmallScreenItemClickListener;
        break;
      case FULL_SCREEN_CLICK_BEHAVIOR:
        onItemClickListener = onFullScreenItemClickListener;
        break;
      // An unknown flag returns early and keeps the current listener.
      default:
        return;
    }
    mItemClickListener = onItemClickListener;
  }

  /**
   * Once You need update contacts list just invoke this method
   */
  public void updateContacts() {
    List<PeerDescription> contacts = ContactsManager.getAvailableOnline();
    Collections.sort(contacts);

    List<ContactRow> newList = new ArrayList<>();
    String my_ID = MyProfile.getMyId();
    int counter = 0;
    mMap.clear();
    for (PeerDescription pd : contacts) {
      if (!pd.getId().equalsIgnoreCase(my_ID)) {
        ContactRow contactRow = new ContactAbRow(pd, "", "");
        newList.add(contactRow);
        // counter advances only for rows that are added, so skipping the local user leaves no gap
        // in the indexes.
        mMap.put(pd.getId(), counter++);
      }
    }

    List<PeerDescription> inConferencePeers = getAvailableInConferenceList();
    // selected is replaced by the ids of the current conference interlocutors.
    selected.clear();
    for (int i = 0; i < inConferencePeers.size(); i++) {
      selected.add(inConferencePeers.get(i).getId());
    }

    rows.clear();
    rows.addAll(newList);
    notifyDataSetChanged();
  }

  public void updateStatuses(HashMap<String, Integer> statuses) {
    // Entries are applied one by one in map order, and each online status triggers a full rebuild.
    for (Map.Entry<String, Integer> next : statuses.entrySet()) {
      updateStatus(next.getKey(), next.getValue());
    }
  }

}
