/*
 * The steps share one SDK, one Call activity controller and one event recorder. Every check that
 * follows a call into the SDK first waits or idles, because the effects arrive through the main
 * looper. The ringing state is read from PlaySoundHelper's static flag and from the shadow
 * vibrator.
 */
package com.vc.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;

import com.vc.ConferenceEventsRecorder;
import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.gui.fragments.SDLFragment;
import com.vc.hwlib.audio.PlaySoundHelper;
import com.vc.hwlib.audio.ringtone.impl.RingtoneVibration;
import com.vc.hwlib.audio.ringtone.model.RingtoneStorage;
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
 * An incoming call: the engine's invite rings (sound and vibration) and opens the call
 * screen with the receive-call fragment and its views; acceptCall answers through the call event
 * observer, the ringing stops and the conference view replaces it; hangup ends the call and the
 * screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallScreenTest {

    private static final String PEER = "peer@127.0.0.1";

    @Test
    public void inviteRingsOpensReceiveCallAndAcceptCallAnswersIt() {
        ConferenceEventsRecorder listener = new ConferenceEventsRecorder();
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("me@127.0.0.1", listener);
        Application app = RuntimeEnvironment.getApplication();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        // The vibration mode is set explicitly so that the ring vibrates, which the wait below
        // requires.
        RingtoneStorage.getInstance().setVibrationMode(RingtoneVibration.VIBRATION_MODE_DEFAULT);

        // A private (type 0) video call from the peer, as the engine reports it.
        new ConferenceCallback(app).OnInviteReceived(FormatHelper.toUTF8(PEER), FormatHelper.toUTF8("Peer"),
                FormatHelper.toUTF8(""), 0, true);
        // Sound and vibration start asynchronously, so the test waits for both together, up to the
        // default 5 s.
        assertTrue(SdkTestSupport.waitFor(() -> PlaySoundHelper.isNotificationSoundPlaying
                && shadowOf(vibrator).isVibrating()));

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its fragment is attached
        // and has a view.
        ActivityController<Call> call = Robolectric.buildActivity(Call.class, intent).setup();
        Fragment shown = shownFragment(call);
        assertTrue(shown instanceof ReceiveCallFragment);
        // The timer view must be found inside the receive-call fragment's own view, not only
        // somewhere in the activity.
        assertNotNull(shown.requireView().findViewById(R.id.txtTimer));

        assertTrue(sdk.acceptCall(true));
        // Accepting should stop both the ringtone and the vibration; waiting for both to end keeps
        // the test from racing the stop.
        assertTrue(SdkTestSupport.waitFor(() -> !PlaySoundHelper.isNotificationSoundPlaying
                && !shadowOf(vibrator).isVibrating()));
        assertTrue(sdk.isInConference());
        // The same activity instance now shows the SDL fragment in that container in place of the
        // receive-call one.
        assertTrue(shownFragment(call) instanceof SDLFragment);

        assertTrue(sdk.hangup());
        SdkTestSupport.idleFor(100);
        assertFalse(sdk.isInConference());
        // isFinishing is true once the activity has called finish, even though the controller has
        // not destroyed it.
        assertTrue(call.get().isFinishing());
        // Exactly three events in this order; no accept, reject or timeout was reported for a call
        // answered locally.
        assertEquals(Arrays.asList("invite " + PEER, "start", "end"), listener.events);
    }

    /**
     * Idles 50 ms first so that a pending fragment transaction is committed before the lookup.
     */
    private static Fragment shownFragment(ActivityController<Call> call) {
        SdkTestSupport.idleFor(50);
        return call.get().getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
    }
}
