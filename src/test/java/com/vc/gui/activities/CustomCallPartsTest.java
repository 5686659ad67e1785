/*
 * Hands a place-call fragment, a receive-call fragment and a button to the SDK before it starts,
 * then logs in. It drives an incoming invite and then an outgoing call, and builds the call
 * activity that each one starts. Each screen must show the handed-in fragment in its container and
 * have the button attached to its window.
 */
package com.vc.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The place-call and receive-call fragments and the button the app hands to the facade
 * are the ones the call screen shows when a call is placed and when one comes in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomCallPartsTest {

    @Test
    public void theCallScreenShowsTheHandedInParts() {
        Application app = RuntimeEnvironment.getApplication();
        TrueConfSDK sdk = TrueConfSDK.getInstance();
        Fragment placeCall = new Fragment();
        Fragment receiveCall = new Fragment();
        Button button = new Button(app);
        // The parts are set before start, so they are in place when the first call screen is
        // built.
        sdk.setPlaceCallFragment(placeCall);
        sdk.setReceiveCallFragment(receiveCall);
        sdk.addCustomButton(button);
        // the permission check keeps the call in PLACE_CALL (no recording permission granted)
        SdkTestSupport.start(SdkTestSupport.SERVERS, true);
        assertTrue(SdkTestSupport.waitFor(sdk::isConnectedToServer));
        sdk.loginAs("alice", "secret", false, false);
        assertTrue(SdkTestSupport.waitFor(sdk::isLoggedIn));

        // an incoming call, as the engine reports it, rings on the handed-in receive-call fragment
        new ConferenceCallback(app).OnInviteReceived(FormatHelper.toUTF8("bob@127.0.0.1"),
                FormatHelper.toUTF8("Bob"), FormatHelper.toUTF8(""), 0, true);
        SdkTestSupport.idleFor(100);
        // Robolectric does not launch started activities by itself, so the test takes the intent
        // the SDK fired and builds the screen from it.
        Call ringing = Robolectric.buildActivity(Call.class, nextCallScreen(app)).setup().get();
        assertSame(receiveCall, ringing.getSupportFragmentManager().findFragmentById(R.id.call_fragment_container));
        // The button's root view being this decor view shows that it was added into this
        // activity's window.
        assertSame(ringing.getWindow().getDecorView(), button.getRootView());
        assertTrue(sdk.acceptCall(false));
        // Idling lets the answered call settle before the next call is placed.
        SdkTestSupport.idleFor(100);

        // a placed call shows the handed-in place-call fragment
        sdk.callTo("bob@127.0.0.1");
        SdkTestSupport.idleFor(100);
        Call call = Robolectric.buildActivity(Call.class, nextCallScreen(app)).setup().get();
        // The same button is checked again: it now hangs in the new screen's window and is
        // visible.
        assertSame(placeCall, call.getSupportFragmentManager().findFragmentById(R.id.call_fragment_container));
        assertSame(call.getWindow().getDecorView(), button.getRootView());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    private static Intent nextCallScreen(Application app) {
        // getNextStartedActivity removes the intent it returns, so each call screen is taken only
        // once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
