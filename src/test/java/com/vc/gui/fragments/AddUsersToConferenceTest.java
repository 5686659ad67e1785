/*
 * Starts a logged-in SDK with a status listener, adds the peer to the address book from a bare
 * FragmentActivity, and checks both the listener and the facade's own status query before
 * attaching the add-users fragment to that same activity. The fragment is committed with commitNow
 * and given time to bind, after which its RecyclerView should hold exactly the one contact.
 */
package com.vc.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.data.enums.tUserPresStatus;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.gui.logic.listview.AddUserViewHolder;
import com.vc.interfaces.TrueConfListener;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact added through ContactActions comes back from the engine online; the facade
 * reports the mapped status to its listener and the add-users fragment lists the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddUsersToConferenceTest {

    private static final String PEER = "bob@127.0.0.1";

    /**
     * Records every status update as "id=status"; the list's toString gives the bracketed,
     * comma-separated form compared below.
     */
    static class StatusListener implements TrueConfListener.UserStatusEventsCallback {
        final List<String> updates = new ArrayList<>();

        @Override
        public void onUserStatusUpdate(String userId, tUserPresStatus status) {
            updates.add(userId + "=" + status);
        }
    }

    @Test
    public void anAddedContactIsReportedOnlineAndListedForTheConference() {
        StatusListener listener = new StatusListener();
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("alice", listener);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        ContactActions.addToAb(activity, PEER);

        // Exactly one update is expected; a second report for the peer would lengthen the string
        // and fail here.
        assertEquals("[" + PEER + "=userOnline]", listener.updates.toString());
        assertEquals(tUserPresStatus.userOnline, sdk.getUserStatus(PEER));

        AddUsersToConferenceSmallFragment fragment = new AddUsersToConferenceSmallFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // commitNow creates the fragment's view, but rows may be bound by later main-looper work,
        // so the list is read only after idling.
        SdkTestSupport.idleFor(100);

        RecyclerView list = fragment.getView().findViewById(R.id.lv_chat_contacts);
        assertEquals(1, list.getAdapter().getItemCount());
        // findViewByPosition returns null if the row was not laid out, which the next assertion
        // catches.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(row);
        assertNotNull(row.findViewById(R.id.tv_contact_name));
        // The row's tag is its AddUserViewHolder, which carries the contact id the row was built
        // from.
        assertEquals(PEER, ((AddUserViewHolder) row.getTag()).getContactId());
    }
}
