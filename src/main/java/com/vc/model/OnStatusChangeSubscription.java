/*
 * Collects contact status changes into a map and sends them out in batches over EventBus. While
 * subscribed, the first put after a flush schedules updateData to run 2000 ms later on a
 * single-thread scheduler, and later puts join that same batch. A stored future marks that a flush
 * is pending; it is cleared when the flush runs, when it is cancelled, and by
 * EventScheduledFutureCompleted. A flush swaps the map for an empty one under mLock, then posts
 * the changed statuses. When there are more than 10 and partial mode is off, it reloads the whole
 * contact list and posts a peer-list event instead. Changes that arrive while unsubscribed are
 * kept and flushed right away by the next subscribe.
 */
package com.vc.model;

import android.util.Log;

import com.vc.data.contacts.MyProfile;
import com.vc.intent.EventEndStatusUpdate;
import com.vc.intent.EventPeerListUpdated;
import com.vc.intent.EventScheduledFutureCompleted;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class OnStatusChangeSubscription {
	
	private static final String TAG = "OnStatusChangeSubscription";
	private static final int STATUSES_MAX_CAPACITY = 10;
	private static final int POSTPONED_TASK_DELAY = 2000;
	private static boolean printLogs;
	
	/**
	 * Static, so partial mode is shared by everything in the process and stays on until
	 * abandonFromPartialUpdate.
	 */
	private static AtomicBoolean sPreferPartialUpdate = new AtomicBoolean(false);
	
	/**
	 * Maps a contact id to its latest status code; a later put for the same contact overwrites the
	 * earlier one.
	 */
	private AtomicReference<HashMap<String, Integer>> mStatusesForUpdate = new AtomicReference(new HashMap<>());
	private final Object mLock = new Object();
	private AtomicBoolean mSubscribed = new AtomicBoolean(false);
	private ScheduledExecutorService mExecutor = Executors.newScheduledThreadPool(1);
	private AtomicReference<ScheduledFuture> mScheduledFuture = new AtomicReference<>(null);
	private Runnable mPostponedTask = () -> runPostponedUpdate();

	private OnStatusChangeSubscription() {}
	
	private static class SingletonHolder {
		public static final OnStatusChangeSubscription INSTANCE = new OnStatusChangeSubscription();
	}
	
	public static OnStatusChangeSubscription getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * In partial mode, contacts for which isInAb returns false are dropped. For example, puts for
	 * "a" at 0 ms and "b" at 500 ms lead to one flush about 2000 ms after the first, carrying
	 * both.
	 */
	public void put(String contactId, Integer statusCode) {
		if (isPreferedPartialUpdate()) {
			if (!isAcceptable(contactId)) {
				log("contact is not acceptable");
				return;
			}
		}
		synchronized (mLock) {
			if (mStatusesForUpdate.get() == null) prepareMainMap();
			mStatusesForUpdate.get().put(contactId, statusCode);
			
			if (mSubscribed.get() && !wasTaskPostponed()) scheduleTask(POSTPONED_TASK_DELAY);
		}
	}
	
	private void runPostponedUpdate() {
		updateData();
	}
	
	private void prepareMainMap() {
		mStatusesForUpdate.set(new HashMap<>());
	}
	
	/**
	 * Chooses by batch size: 10 entries posts EventEndStatusUpdate, while 11 reloads all contacts
	 * unless partial mode is on. An empty or null batch posts nothing.
	 */
	private static void analyze(HashMap<String, Integer> updates) {
		if (updates == null) {
			log("updates is NULL");
			return;
		}
		int size = updates.size();
		log("updates size = " + size);
		if (size == 0) return;
		
		if (sPreferPartialUpdate.get() || size <= STATUSES_MAX_CAPACITY) {
			updateStatuses(updates);
		} else {
			updateAllContacts();
		}
	}
	
	private static void updateAllContacts() {
		log("updating all contacts");
		EventPeerListUpdated event = new EventPeerListUpdated(null);
		// The contact list is refilled before the event is posted, so receivers of the event read
		// the refreshed list.
		MyProfile.getContacts().fillContactsList();
		EventBus.getDefault().post(event);
	}
	
	private static void updateStatuses(HashMap<String, Integer> updates) {
		log("updating appropriate statuses");
		EventEndStatusUpdate event = new EventEndStatusUpdate(updates);
		EventBus.getDefault().post(event);
	}

	/**
	 * Pending entries stay in the map, so the next subscribe flushes them.
	 */
	public void unsubscribe() {
		if (wasTaskPostponed()) cancelPostponedTask();
		mSubscribed.set(false);
		EventBus.getDefault().unregister(this);
		log("unsubscribe");
	}
	
	public void subscribe() {
		mSubscribed.set(true);
		EventBus.getDefault().register(this);
		log("subscribed");
		// Runs after registration, so a flush it triggers happens only once the instance is
		// subscribed.
		performContactsSyncIfNeed();
	}
	
	private void scheduleTask(int delay) {
		log("postpone update data task");
		// Only the latest future is stored; put checks wasTaskPostponed so that a second flush is
		// not queued alongside it.
		ScheduledFuture future = mExecutor.schedule(mPostponedTask, delay, TimeUnit.MILLISECONDS);
		mScheduledFuture.set(future);
	}
	
	/**
	 * Runs on the scheduler thread, or on the caller's thread through forcePartialUpdate. The
	 * subscription check happens before the lock is taken.
	 */
	private void updateData() {
		if (!mSubscribed.get() || mStatusesForUpdate.get() == null) {
			log("Subscription is cancelled or StatusesForUpdate = null, can't getInstance task execution");
			return;
		} else {
			synchronized (mLock) {
				resetReferenceOfTheScheduledFuture();
				// The pending entries are copied and the map replaced before analysing, so puts
				// made during the flush go into the fresh map for a later batch.
				HashMap<String, Integer> updates = new HashMap<>(mStatusesForUpdate.get());
				prepareMainMap();
				analyze(updates);
				// The stored future is cleared above, which lets the next put schedule a new flush;
				// this event also clears it on the main thread.
				EventBus.getDefault().post(new EventScheduledFutureCompleted());
			}
		}
	}
	
	private void performContactsSyncIfNeed() {
		if (mStatusesForUpdate.get() != null && !mStatusesForUpdate.get().isEmpty()) {
			log("performing contacts sync after subscribing");
			scheduleTask(0);
		}
	}
	
	/**
	 * Turns partial mode on and flushes right away on the caller's thread; nothing is sent if the
	 * instance is unsubscribed.
	 */
	public void forcePartialUpdate() {
		log("forced partial update");
		sPreferPartialUpdate.set(true);
		updateData();
	}
	
	/**
	 * Ignored in partial mode. Otherwise it cancels any pending flush and discards unsent entries,
	 * since the full reload covers them.
	 */
	public void forceAllContactsUpdate() {
		if (isPreferedPartialUpdate()) {
			log("prefered partial update, all contacts update is unavailable");
			return;
		}
		
		synchronized (mLock) {
			if (wasTaskPostponed()) cancelPostponedTask();
			prepareMainMap();
			updateAllContacts();
		}
	}
	
	public void abandonFromPartialUpdate() {
		log("partial update abandoned");
		sPreferPartialUpdate.set(false);
	}
	
	private boolean wasTaskPostponed() {
		return mScheduledFuture.get() != null;
	}
	
	private void resetReferenceOfTheScheduledFuture() {		
		mScheduledFuture.set(null);
	}

	private void cancelPostponedTask() {
		if (mScheduledFuture.get() == null) {
			log("scheduled future is NULL");
			return;
		} else {
			log("cancelling postponed task");
			// Cancelling with true interrupts the flush if it is already running.
			mScheduledFuture.get().cancel(true);
			resetReferenceOfTheScheduledFuture();
		}                                                                                              
	}
	
	private static boolean isAcceptable(String peerId) {
		return MyProfile.getContacts().isInAb(peerId);
	}

	private boolean isPreferedPartialUpdate() {
		return sPreferPartialUpdate.get();
	}
	/**
	 * Writes to Logcat only when printLogs is true.
	 */
	private static void log(String log) { if (printLogs) Log.i(TAG, log); }
	
	/* events receivers section */
	
	public void onEventMainThread(EventScheduledFutureCompleted event) {
		// Greenrobot EventBus delivers this on the main thread because of the method name. It
		// allows the next put to schedule a new flush.
		resetReferenceOfTheScheduledFuture();
	}
}
