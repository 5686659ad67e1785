/*
 * The host activity sets the grid layout parameters on the conference manager before it adds
 * GridUserSelectFragment, and collects every peer action it is told about. The test calls the peer
 * so a conference exists, builds the host, reads each grid cell's tag to get the listed peer ids,
 * taps the second cell, reads the menu dialog it opens, then clicks a button and checks what
 * reached the host.
 */
package com.vc.gui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.PeerConference;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.gui.Margin;
import com.vc.gui.dialogs.MenuDialogFragment;
import com.vc.interfaces.observer.OnConferenceUiEventListener;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference user grid: in a call, the grid lists the participants the engine reports,
 * a tapped peer's menu shows its actions as buttons and a picked action reaches the host.
 */
@RunWith(RobolectricTestRunner.class)
public class GridUserSelectFragmentTest {

    private static final String PEER = "dave@127.0.0.1";

    /** The app's part: grid parameters set, the grid shown, the participant actions handled. */
    public static class Host extends FragmentActivity
            implements OnConferenceUiEventListener, GridUserSelectFragment.GridUserSelectCallback {
        /**
         * Each entry is "peerId ACTION", in the order the callbacks arrive.
         */
        final List<String> actions = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before the fragment commit, so the layout resource, alignment and zero margins
            // are already in place whenever the fragment reads them.
            App.getManagers().getAppLogic().getConferenceManager().setUserGridParams(new GridLayoutParams(
                    R.layout.tc_user_grid, RelativeLayout.ALIGN_PARENT_BOTTOM, new Margin(0, 0, 0, 0)));
            // commitNow inside onCreate attaches the fragment synchronously; the "grid" tag is not
            // used by the test.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new GridUserSelectFragment(), "grid").commitNow();
        }

        @Override
        public void onConferencePeerAction(PeerConference peer, ConferencePeerAction action) {
            actions.add(peer.getPeerId() + " " + action);
        }

        @Override
        public void onAddUserClick(View view) {
        }
    }

    @Test
    public void theGridListsTheCallAndAPeersMenuActs() {
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("zoe");
        sdk.callTo(PEER);
        assertTrue(sdk.isInConference());
        // The host is built after the conference has started, so the grid is filled from the
        // participants already present.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SdkTestSupport.idleFor(100);

        GridView grid = host.findViewById(R.id.grid);
        // Two cells: this user and the called peer.
        assertEquals(2, grid.getChildCount());
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            listed.add(((PeerConference.PeerConferenceSource) grid.getChildAt(i).getTag())
                    .getPeerConference().getPeerId());
        }
        // Order matters: own id first, then the peer.
        assertEquals(List.of(sdk.getMyId(), PEER), listed);

        // Position 1 is the peer, not this user; the id argument passed is also 1.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        SdkTestSupport.idleFor(50);
        MenuDialogFragment menu = (MenuDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("menu_dialog_" + MenuDialogFragment.GRID_USER_DIALOG_ID);
        ViewGroup buttons = menu.getView().findViewById(R.id.buttonsContainer);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            labels.add(((Button) buttons.getChildAt(i)).getText().toString());
        }
        // The peer's menu holds three actions in this order, so index 1 is Add contact.
        assertEquals(List.of("Chat", "Add contact", "Block user"), labels);

        buttons.getChildAt(1).performClick();
        // Clicking Add contact reports ADD_TO_AB for the tapped peer, and nothing else reaches the
        // host.
        assertEquals(List.of(PEER + " ADD_TO_AB"), host.actions);
    }
}
