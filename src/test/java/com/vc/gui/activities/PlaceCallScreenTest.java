/*
 * Runs one fixed sequence: start the SDK and wait for the server link, log in and wait, place the
 * call, open the Call activity from the captured intent and inspect its fragment container, and
 * finally feed two rejections through a ConferenceCallback built on the same application. The
 * recorder passed at start collects the listener events that the last assertion compares in order.
 */
package com.vc.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.vc.ConferenceEventsRecorder;
import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.data.enums.CallRejectCause;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * An outgoing call while the peer has not answered: started as the launcher starts the SDK
 * (permission check on) on a host that has not granted the microphone, callTo opens the call
 * screen with the place-call fragment and holds the call back from the engine; the peer's
 * rejections, as the engine reports them, reach the listeners (a timeout as both events).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallScreenTest {

    private static final String PEER = "peer@127.0.0.1";

    @Test
    public void callToOpensPlaceCallAndRejectionsReachListeners() {
        ConferenceEventsRecorder listener = new ConferenceEventsRecorder();
        // The true argument turns the permission check on, which is what later keeps
        // isInConference false on this host.
        TrueConfSDK sdk = SdkTestSupport.start(SdkTestSupport.SERVERS, true, listener);
        // Login is issued only after the connection is up; waitFor's boolean result is asserted,
        // so a condition that never turns true fails the test here.
        assertTrue(SdkTestSupport.waitFor(sdk::isConnectedToServer));
        sdk.loginAs("me@127.0.0.1", "secret", false, false);
        assertTrue(SdkTestSupport.waitFor(sdk::isLoggedIn));
        Application app = RuntimeEnvironment.getApplication();

        sdk.callTo(PEER);
        // Under Robolectric a started activity is only recorded by the shadow and not launched, so
        // the test builds the Call activity itself from this intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        ActivityController<Call> call = Robolectric.buildActivity(Call.class, intent).setup();
        // Gives posted main-looper work, such as the fragment transaction, time to run before the
        // container is read.
        SdkTestSupport.idleFor(50);
        Fragment shown = call.get().getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
        assertTrue(shown instanceof PlaceCallFragment);
        assertNotNull(shown.getView());
        assertFalse(sdk.isInConference());

        ConferenceCallback engine = new ConferenceCallback(app);
        // Timeout first: it is expected to appear as both a timeout and a reject event, so these
        // two calls give the order timeout, reject, reject.
        engine.OnRejectReceived(FormatHelper.toUTF8(PEER), FormatHelper.toUTF8("Peer"), CallRejectCause.REJECTED_BY_TIMEOUT.toInt());
        engine.OnRejectReceived(FormatHelper.toUTF8(PEER), FormatHelper.toUTF8("Peer"), CallRejectCause.REJECTED_BY_PARTICIPANT.toInt());
        assertEquals(Arrays.asList("timeout " + PEER, "reject " + PEER, "reject " + PEER), listener.events);
    }
}
