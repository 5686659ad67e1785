/*
 * Shows a RecyclerView of contacts for adding to a conference and keeps their statuses current
 * from EventBus events. setupUI, called from onCreateView, creates the adapter, a vertical linear
 * layout manager and a divider decoration, and subclasses reach these through the getters. The
 * fragment is registered on the default EventBus only between onResume and onPause, so status
 * updates arrive only while it is in the foreground.
 */
package com.vc.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.gui.logic.adapters.AddUsersToConferenceRecyclerAdapter;
import com.vc.gui.logic.listview.ListItemDecoration;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class AddUsersToConferenceAbstractFragment extends Fragment {

    protected RecyclerView mContactList;
    private AddUsersToConferenceRecyclerAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    public AddUsersToConferenceRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public RecyclerView getContactList() {
        return mContactList;
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return mLinearLayoutManager;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tc_fragment_add_contacts_to_conference, container, false);
        setupUI(v);
        return v;
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods by name on the main thread, so the
     * method has no direct callers. Updates arriving before setupUI, or with a null status map,
     * are dropped.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventEndStatusUpdate event) {
        HashMap<String, Integer> statuses = event.getResult();
        if (mAdapter != null && statuses != null) {
            mAdapter.updateStatuses(statuses);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * Subclasses may override this but should call it, since it assigns the fields that the
     * getters return. The adapter is created before the list so setAdapter receives a non-null
     * adapter.
     */
    protected void setupUI(View v) {
        mAdapter = new AddUsersToConferenceRecyclerAdapter();
        mContactList = v.findViewById(R.id.lv_chat_contacts);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        getContactList().setLayoutManager(getLinearLayoutManager());
        getContactList().addItemDecoration(new ListItemDecoration(getResources().getDrawable(R.drawable.tc_item_divider)));
        getContactList().setAdapter(getAdapter());
    }
}
