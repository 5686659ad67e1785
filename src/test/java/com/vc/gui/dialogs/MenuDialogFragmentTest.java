/*
 * Builds a Host activity that answers the dialog's configuration callback, asks MenuDialogFragment
 * to show the grid-user dialog on it, then finds the shown dialog by tag to read its inflated
 * title, title icon and button container. The SDK is logged in before the activity is built.
 */
package com.vc.gui.dialogs;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.vc.SdkTestSupport;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The contact menu dialog opens with its real layout, shows
 * the peer it was configured for and its item as a button.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogFragmentTest {

    private static final String PEER = "bob@127.0.0.1";
    /**
     * Item id paired with the add-contact string and icon in the configuration below.
     */
    private static final int ADD_CONTACT = 1;

    /** A host that configures the menu the way the conference user grid does. */
    public static class Host extends FragmentActivity implements MenuDialogFragment.MenuDialogCallBack {
        @Override
        public MenuDialogFragment.MenuDialogConfiguration onConfigureMenuDialog(int dialogId, Bundle args) {
            // The dialog id and args are ignored, so every dialog this host shows gets the same
            // one-item configuration for PEER.
            return new MenuDialogFragment.MenuDialogConfiguration()
                    .setTitle("Bob")
                    .setPeerId(PEER)
                    .addMenuItem(ADD_CONTACT, R.string.add_contact, R.drawable.tc_im_btn_add_contact_dialog);
        }
    }

    @Test
    public void theContactMenuOpensWithThePeer() {
        SdkTestSupport.startLoggedIn("alice");
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        MenuDialogFragment.showMenuDialog(host, MenuDialogFragment.GRID_USER_DIALOG_ID, null);
        SdkTestSupport.idleFor(50);
        // The tag is the prefix plus the dialog id; if showMenuDialog used another tag this
        // returns null and getView below throws.
        MenuDialogFragment dialog = (MenuDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("menu_dialog_" + MenuDialogFragment.GRID_USER_DIALOG_ID);
        View view = dialog.getView();
        assertEquals("Bob", ((TextView) view.findViewById(R.id.menuDialogTitle)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.menuDialogTitleIcon).getVisibility());
        // each menu item is a button
        ViewGroup buttons = view.findViewById(R.id.buttonsContainer);
        // One child because the configuration adds exactly one item; its text is the resolved
        // add_contact string.
        assertEquals(1, buttons.getChildCount());
        assertEquals("Add contact", ((TextView) buttons.getChildAt(0)).getText().toString());
    }
}
