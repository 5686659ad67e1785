/*
 * Starts the SDK connected, then builds three services directly with Robolectric controllers and
 * checks each one's effect. The cleaner service must turn a chat row marked for the app and status
 * bar back to app-only and post EventNotificationStateChanged. The JNI checker must forward an
 * error message to a client that registered through its Messenger. The keep-alive service must
 * answer START_STICKY and clear the saved address-book scroll position when its task is removed.
 */
package com.vc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.vc.SdkTestSupport;
import com.vc.app.App;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventNotificationStateChanged;
import com.vc.service.keepAliveService.KeepAliveService;
import com.vc.videochat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

/**
 * The keep-alive, cleaner and JNI-checker services, started as the system starts them,
 * do their work on a running SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /**
     * A latch of one is released by the first notification-state event; await then returns true.
     */
    public static class NotificationStateListener {
        final CountDownLatch changed = new CountDownLatch(1);

        public void onEvent(EventNotificationStateChanged event) {
            changed.countDown();
        }
    }

    @Test
    public void servicesDoTheirWork() throws Exception {
        SdkTestSupport.startConnected();

        // cleaner: the chat notification's delete intent puts shown rows back to app-only
        ContentResolver resolver = App.getAppContext().getContentResolver();
        // The chat URI comes from a format resource filled with the package name and the table
        // name.
        Uri chat = Uri.parse(App.getAppContext().getString(R.string.uri_content_chat,
                App.getAppContext().getPackageName(), "chat_history"));
        ContentValues row = new ContentValues();
        row.put("userid_from", "bob@127.0.0.1");
        row.put("userid_to", "alice@127.0.0.1");
        row.put("message", "hi");
        // notify_type is stored as the enum's int form, the same form the check below reads back.
        row.put("notify_type", NotifyVisibilityType.APP_AND_STATUS_BAR.toInt());
        resolver.insert(chat, row);
        NotificationStateListener listener = new NotificationStateListener();
        // The listener registers before the service starts, so an event posted during startCommand
        // is not missed.
        EventBus.getDefault().register(listener);
        Intent clear = new Intent(App.getAppContext(), CleanerService.class)
                .setAction(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW);
        // startCommand(0, 1) calls onStartCommand with flags 0, start id 1, and the intent given
        // to buildService.
        Robolectric.buildService(CleanerService.class, clear).create().startCommand(0, 1);
        // await returns false after 5 seconds without the event, which fails the test.
        assertTrue(listener.changed.await(5, TimeUnit.SECONDS));
        EventBus.getDefault().unregister(listener);
        // The query has no selection, and moveToFirst reads the first row returned.
        try (Cursor c = resolver.query(chat, new String[]{"notify_type"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(NotifyVisibilityType.APP.toInt(), c.getInt(0));
        }

        // JNI checker: an error code sent to the service reaches every registered client
        ServiceController<JniCheckerService> checker = Robolectric.buildService(JniCheckerService.class).create();
        // onBind returns the service's IBinder. Wrapping it in a Messenger gives a sender to the
        // service's handler.
        Messenger service = new Messenger(checker.get().onBind(new Intent()));
        List<Integer> received = new ArrayList<>();
        // The client's handler runs on the main looper, so replies arrive only when that looper is
        // idled.
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.arg1);
            }
        });
        // replyTo carries the client Messenger that the service is meant to record as a recipient.
        send(service, Message.obtain(null, JniCheckerService.MSG_REGISTER_CLIENT), client);
        // arg1 is the error code 7, and arg2 is 0.
        Message error = Message.obtain(null, JniCheckerService.MSG_SET_VALUE, 7, 0);
        Bundle data = new Bundle();
        // The bundle key is read from a string resource, so it matches whatever key the service
        // looks up.
        data.putString(App.getAppContext().getString(R.string.extra_error_additional_info), "info");
        error.setData(data);
        // The error sender passes no replyTo, because it is not registering itself.
        send(service, error, null);
        // Idling lets the main-looper handler receive what the service forwarded.
        SdkTestSupport.idleFor(100);
        // The string "[7]" means exactly one message reached the client, with arg1 7.
        assertEquals("[7]", received.toString());

        // keep-alive: sticky; swiping the task away resets the saved address-book position (it
        // also sends the engine network type DISABLE, which the stand-in does not act on)
        PreferencesManager prefs = new PreferencesManager(App.getAppContext());
        // A non-zero position (index 5, top 7) makes the reset to 0 observable.
        prefs.putAddressBookScrollPosition(5, 7);
        ServiceController<KeepAliveService> keepAlive = Robolectric.buildService(KeepAliveService.class).create();
        // onStartCommand is called directly, so its return value, the restart policy, can be
        // checked.
        assertEquals(Service.START_STICKY, keepAlive.get().onStartCommand(new Intent(), 0, 1));
        keepAlive.get().onTaskRemoved(new Intent());
        assertEquals(0, prefs.getAddressBookScrollPositionIndex());
        assertEquals(0, prefs.getAddressBookScrollPositionTop());
    }

    /**
     * Sets replyTo before sending, because the receiving handler reads it from the message.
     * Messenger.send declares RemoteException.
     */
    private static void send(Messenger to, Message msg, Messenger replyTo) throws RemoteException {
        msg.replyTo = replyTo;
        to.send(msg);
    }
}
