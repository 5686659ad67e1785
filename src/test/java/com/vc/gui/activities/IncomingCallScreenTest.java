/*
 * Drives the incoming-call flow end to end in Robolectric. The flow starts from the engine's
 * invite callback, through the ringing and the started call activity, to answering, the conference
 * fragment, and hangup. A second test turns on automatic answering in shared preferences and
 * advances the main looper's clock until the countdown answers the call.
 */
package com.vc.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import com.vc.ConferenceEventsRecorder;
import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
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

import java.time.Duration;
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
        // Default vibration is selected so that the ring also vibrates, which the wait below
        // requires along with the notification sound.
        RingtoneStorage.getInstance().setVibrationMode(RingtoneVibration.VIBRATION_MODE_DEFAULT);

        // A private (type 0) video call from the peer, as the engine reports it.
        new ConferenceCallback(app).OnInviteReceived(FormatHelper.toUTF8(PEER), FormatHelper.toUTF8("Peer"),
                FormatHelper.toUTF8(""), 0, true);
        // waitFor polls the condition, and the assertion fails if it reports false, for example if
        // either the sound or the vibrator never started.
        assertTrue(SdkTestSupport.waitFor(() -> PlaySoundHelper.isNotificationSoundPlaying
                && shadowOf(vibrator).isVibrating()));

        // Robolectric only records the started activity, so the test builds the Call activity
        // itself from the recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its fragment transaction
        // is issued.
        ActivityController<Call> call = Robolectric.buildActivity(Call.class, intent).setup();
        Fragment shown = shownFragment(call);
        assertTrue(shown instanceof ReceiveCallFragment);
        assertNotNull(shown.requireView().findViewById(R.id.txtTimer));

        assertTrue(sdk.acceptCall(true));
        // Accepting must stop both the sound and the vibration, not just one of them.
        assertTrue(SdkTestSupport.waitFor(() -> !PlaySoundHelper.isNotificationSoundPlaying
                && !shadowOf(vibrator).isVibrating()));
        assertTrue(sdk.isInConference());
        assertTrue(shownFragment(call) instanceof SDLFragment);

        assertTrue(sdk.hangup());
        // The idle lets the main looper deliver the hangup's posted work before the state and the
        // finishing flag are checked.
        SdkTestSupport.idleFor(100);
        assertFalse(sdk.isInConference());
        assertTrue(call.get().isFinishing());
        // The listener must have seen exactly these three events in this order, with nothing in
        // between.
        assertEquals(Arrays.asList("invite " + PEER, "start", "end"), listener.events);
    }

    @Test
    public void autoReplyAnswersWhenTheCountdownEnds() {
        Application app = RuntimeEnvironment.getApplication();
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("me@127.0.0.1");
        // commit() writes synchronously, so the flag is already set when the invite is handled.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit()
                .putBoolean(app.getString(R.string.pr_cb_key_auto_receive_calls), true).commit();
        new ConferenceCallback(app).OnInviteReceived(FormatHelper.toUTF8(PEER), FormatHelper.toUTF8("Peer"),
                FormatHelper.toUTF8(""), 0, true);
        SdkTestSupport.idleFor(50);
        Robolectric.buildActivity(Call.class, shadowOf(app).getNextStartedActivity()).setup();

        // The timer counts down from 15 s and answers at zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        // At 14 s of simulated time the 15 s countdown has not reached zero.
        assertFalse(sdk.isInConference());
        // Each step waits up to 50 ms for the conference and then advances the looper by 100 ms,
        // so at most 30 steps, or 3 s more of simulated time, are tried.
        for (int step = 0; step < 30 && !SdkTestSupport.waitFor(sdk::isInConference, 50); step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(sdk.isInConference());
        // The auto-answer flag is removed after the test passes.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit()
                .remove(app.getString(R.string.pr_cb_key_auto_receive_calls)).commit();
    }

    private static Fragment shownFragment(ActivityController<Call> call) {
        // The idle runs pending fragment transactions before the container is looked up.
        SdkTestSupport.idleFor(50);
        return call.get().getSupportFragmentManager().findFragmentById(R.id.call_fragment_container);
    }
}
