/*
 * Checks that after one batched status flush, the status-change subscription schedules a fresh
 * flush for the next put. The subscription subscribes before the listener registers on the default
 * bus. Each put should come back as one EventEndStatusUpdate whose result map holds only that
 * put's entry. Between the two puts the test waits for the completion event and idles the main
 * looper, because that event is delivered on the main thread.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventScheduledFutureCompleted;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class OnStatusChangeSubscriptionTest {

    /** Registered after the subscription, so it hears each event after the subscription has. */
    public static class Listener {
        /**
         * A blocking queue lets the test thread wait, with a timeout, for results posted from
         * another thread. poll returns null on timeout, which then fails the equality check.
         */
        final BlockingQueue<Map<String, Integer>> updates = new LinkedBlockingQueue<>();
        /**
         * A count of one is enough: only the first completion is awaited, and further countDown
         * calls on a zero latch do nothing.
         */
        final CountDownLatch flushed = new CountDownLatch(1);

        public void onEvent(EventEndStatusUpdate event) {
            updates.add(event.getResult());
        }

        public void onEvent(EventScheduledFutureCompleted event) {
            flushed.countDown();
        }
    }

    @Test
    public void aFlushLetsTheNextStatusScheduleAnotherOne() throws InterruptedException {
        OnStatusChangeSubscription subscription = OnStatusChangeSubscription.getInstance();
        Listener listener = new Listener();
        subscription.subscribe();
        EventBus.getDefault().register(listener);
        try {
            subscription.put("a@host", 1);
            // A singleton map means the first batch carried this put and nothing else.
            assertEquals(Collections.singletonMap("a@host", 1), listener.updates.poll(5, TimeUnit.SECONDS));

            // The flush posts EventScheduledFutureCompleted from its worker thread; the
            // subscription drops its stored future only when the main thread delivers it.
            assertTrue(listener.flushed.await(5, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();

            subscription.put("b@host", 2);
            // If the second put scheduled no new flush, poll would time out after 5 seconds and
            // return null, failing this check.
            assertEquals(Collections.singletonMap("b@host", 2), listener.updates.poll(5, TimeUnit.SECONDS));
        } finally {
            EventBus.getDefault().unregister(listener);
            // The finally block removes the listener and the subscription even when an assertion
            // fails, so neither stays on the process-wide default bus for later tests.
            subscription.unsubscribe();
        }
    }
}
