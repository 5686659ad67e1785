/*
 * Logs in with an event recorder, then runs two call cycles back to back, a conference join and a
 * peer call, each checked for the started Call activity, the in-conference state and a successful
 * hangup. The recorder's list spans both cycles, and a final query of the calls provider expects a
 * single row for the peer call.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.vc.ConferenceEventsRecorder;
import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.data.enums.CallTypes;
import com.vc.gui.activities.Call;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Outgoing calls with the microphone allowed: joinConf and callTo open the call
 * screen and enter the conference (the engine stand-in's peer answers at once), hangup ends each
 * one, and the call to the peer is kept in the call history, read through CallHistoryProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsFromFacadeTest {

    private static final String ME = "me@127.0.0.1";
    private static final String PEER = "peer@127.0.0.1";

    @Test
    public void joinConfAndCallToEnterConferenceAndHangupEndsThem() {
        ConferenceEventsRecorder listener = new ConferenceEventsRecorder();
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn(ME, listener);
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(sdk.joinConf("room1"));
        // getNextStartedActivity consumes the recorded intent, so the second check sees the one
        // started by callTo.
        assertEquals(Call.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sdk.isInConference());
        assertTrue(sdk.hangup());
        assertFalse(sdk.isInConference());

        sdk.callTo(PEER);
        assertEquals(Call.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sdk.isInConference());
        assertTrue(sdk.hangup());
        assertFalse(sdk.isInConference());
        // The peer call adds an accept event before its start; the conference join gives only
        // start and end.
        assertEquals(Arrays.asList("start", "end", "accept " + PEER, "start", "end"), listener.events);

        // No selection: the table must hold only the outgoing peer call, so joining room1 adds no
        // row.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.vc.videochat.calls_provider/calls"),
                new String[]{"call_type", "my_user_id", "user_id"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The call type is stored as its int code.
            assertEquals(CallTypes.DEFAULT_OUTGOING_CALL.toInt(), c.getInt(0));
            assertEquals(ME, c.getString(1));
            assertEquals(PEER, c.getString(2));
            assertFalse(c.moveToNext());
        }
    }
}
