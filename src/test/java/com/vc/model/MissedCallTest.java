/*
 * Two tests each start a logged-in SDK and feed an invite through a ConferenceCallback on the
 * application. In the first, the conference is deleted after the invite, and the test reads the
 * recorder's events, the calls provider, the sticky EventBus event and the shadow
 * NotificationManager. In the second, blocking of unknown callers is on only around the invite,
 * and the calls provider must then hold no row for the stranger.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.vc.ConferenceEventsRecorder;
import com.vc.SdkTestSupport;
import com.vc.app.App;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * A missed call: the peer calls and gives up before it is answered (the engine reports the
 * invite, then the conference gone). The call lands in the call history as missed and unread for
 * the status bar, read through CallHistoryProvider, and the sticky missed-call event names the
 * peer; the missed call is shown as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallTest {

    private static final String ME = "me@127.0.0.1";
    private static final String PEER = "peer@127.0.0.1";
    private static final String STRANGER = "stranger@127.0.0.1";

    @Test
    public void unansweredInviteIsKeptAsMissedCall() {
        ConferenceEventsRecorder listener = new ConferenceEventsRecorder();
        SdkTestSupport.startLoggedIn(ME, listener);
        Application app = RuntimeEnvironment.getApplication();

        ConferenceCallback engine = new ConferenceCallback(app);
        engine.OnInviteReceived(FormatHelper.toUTF8(PEER), FormatHelper.toUTF8("Peer"), FormatHelper.toUTF8(""), 0, false);
        // Idling after the invite lets it be handled before the conference is deleted, so the two
        // events arrive in the order checked below.
        SdkTestSupport.idleFor(100);
        // Ending the conference without an answer is what turns the invite into a missed call.
        engine.OnConferenceDeleted();
        SdkTestSupport.idleFor(100);

        assertEquals(Arrays.asList("invite " + PEER, "end"), listener.events);
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.vc.videochat.calls_provider/calls"),
                new String[]{"call_type", "my_user_id", "user_id", "notify_type"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CallTypes.DEFAULT_MISSED_CALL.toInt(), c.getInt(0));
            assertEquals(ME, c.getString(1));
            assertEquals(PEER, c.getString(2));
            // APP_AND_STATUS_BAR marks the call as not yet seen in either place.
            assertEquals(NotifyVisibilityType.APP_AND_STATUS_BAR.toInt(), c.getInt(3));
            assertFalse(c.moveToNext());
        }
        // A sticky event stays on the default bus after posting, so it can be read after the fact.
        assertEquals(PEER, EventBus.getDefault().getStickyEvent(EventMissedCallUpdated.class).missedCallFrom());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shown = false;
        // Any posted notification whose text is the missed-call string counts; the others are
        // ignored.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            shown |= app.getString(com.vc.videochat.R.string.msg_missed_call)
                    .equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue(shown);
    }

    @Test
    public void blockedUnknownCallerIsNotKeptAsMissedCall() {
        SdkTestSupport.startLoggedIn(ME);
        Application app = RuntimeEnvironment.getApplication();
        // STRANGER is never added as a contact, so with this on the invite comes from an unknown
        // source.
        App.getManagers().getData().getPreferenceHolder().setBlockUnknownSourceCall(true);
        try {
            new ConferenceCallback(app).OnInviteReceived(FormatHelper.toUTF8(STRANGER), FormatHelper.toUTF8("Stranger"),
                    FormatHelper.toUTF8(""), 0, false);
            SdkTestSupport.idleFor(100);
        } finally {
            // Turned off in finally, so the setting does not outlive the invite even if the
            // callback throws.
            App.getManagers().getData().getPreferenceHolder().setBlockUnknownSourceCall(false);
        }

        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.vc.videochat.calls_provider/calls"),
                null, "user_id = ?", new String[]{STRANGER}, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
