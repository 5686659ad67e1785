/*
 * Receives contact-related callbacks from the native layer, converts their UTF-8 byte arrays to
 * strings and turns them into EventBus posts, toasts, profile state changes and device contact
 * entries. Finishing a search can take two calls: OnSearchFinished records in isWaitDetails
 * whether peer details are still pending, and the next OnPeerDetailsUpdated then finishes the
 * search. Peer arrivals are collected in a shared set and flushed by a delayed runnable on the app
 * handler, so a burst of arrivals produces one notification. Status updates go to the SDK and the
 * status subscription, id by id.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.EventBanListUpdated;
import com.vc.intent.EventMyPictureUpdated;
import com.vc.intent.EventMyProfileDetailsUpdated;
import com.vc.intent.EventPeerDetailesUpdated;
import com.vc.intent.EventPeerListAfterSearchUpdated;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventPictureUpdated;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.IContactCallback;
import com.vc.model.OnStatusChangeSubscription;
import com.vc.utils.contacts.ContactsManager;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public class ContactCallback extends ContextWrapper implements IContactCallback, IClassRegisterTag {
	// Logger
	private static final String TAG = ContactCallback.class.getSimpleName();
	private static final boolean PRINT_LOG = true;
	// Constants
	private static final int PEER_ARRIVED_SPAM_TIMEOUT = 1000;

	/**
	 * A single instance is reused so that removeCallbacks can cancel the earlier post before it is
	 * posted again.
	 */
	private final PeerArrivedNotifyRunnable mPeerArrivedNotifyRunnable = new PeerArrivedNotifyRunnable();

	/**
	 * Set by OnSearchFinished when the native side asks to wait, and cleared by the first
	 * OnPeerDetailsUpdated, which then finishes the search.
	 */
	private boolean isWaitDetails = false;

	/**
	 * Native cause codes for OnPeerArrived; only 0 and 205 get their own branch, and any other
	 * value is just logged.
	 */
	public enum PeerArrivedCause {
		VSS_OK(0),
		VSS_USER_EXISTS(205),
		VSS_DB_ERROR(1101);

		private int value = 0;

		PeerArrivedCause(int v) {
			this.value = v;
		}

		public int toInt() {
			return this.value;
		}
	}

	public ContactCallback(Context base) {
		super(base);
	}

	/**
	 * While busy, the search handler is left open, but the event is posted in both cases so
	 * listeners see the flag. For example, OnSearchFinished with true posts busy=true now, and the
	 * later details update posts busy=false and closes the search.
	 */
	private void finishSearch(boolean isBusy) {
		if (!isBusy) {
			MyProfile.getSearchHandler().searchFinished();
		}
		EventBus.getDefault().post(new EventPeerListAfterSearchUpdated(isBusy));
	}

	@Override
	public void OnBanListUpdated() {
		EventBus.getDefault().post(new EventBanListUpdated());
	}

	@Override
	public void OnExternalContactsUpdate(byte[][] ids, byte[][] aliases) {

		String[] extIds = FormatHelper.fromUTF8Array(ids);
		String[] extAliases = FormatHelper.fromUTF8Array(aliases);

		// Ids and aliases are parallel arrays. Both checks throw before the send-contacts helper
		// is touched, so a bad batch leaves its state unchanged.
		if (extIds.length != extAliases.length) {
			throw new IllegalArgumentException("Array length mismatch. id array length = " + extIds.length + " alias array length = " + extAliases.length);
		}

		TraceHelper.print("ids " + extIds.length + " aliases " + extAliases.length);

		if (PRINT_LOG) {
			for (int i = 0; i < extIds.length; ++i) {
				Log.i(TAG, "id: " + extIds[i] + " alias: " + extAliases[i]);
			}
		}

		// Duplicate aliases collapse in the set; ids are only validated, not stored.
		HashSet<String> aliasesSet = new HashSet<>();

		for (int i = 0; i < extIds.length; ++i) {

			String id = extIds[i];
			String alias = extAliases[i];
			if (TextUtils.isEmpty(id) || TextUtils.isEmpty(alias)) {
				throw new IllegalArgumentException("Invalid " + i + " peer id/alias. id = " + id + " alias = " + alias);
			}

			aliasesSet.add(alias);
		}

		// The received aliases are stored first, and the send state is reset after that.
		MyProfile.getSendContactsHelper().setReceivedAliases(aliasesSet);

		MyProfile.getSendContactsHelper().resetSendAliasToServerState();
	}

	@Override
	public void OnMyPictureUpdated() {
		Log.w(TAG, "OnMyPictureUpdated");

		EventBus.getDefault().post(new EventMyPictureUpdated());
	}

	@Override
	public void OnMyProfileDetailsUpdated(int result) {
		if (App.getConfig().isLogJniCallbacks) {
			Log.e("OnMyProfileDetailsUpdate", "result = " + result);
		}

		if (result == 0) {
			EventBus.getDefault().post(new EventMyProfileDetailsUpdated());

		} else {
			AlertGenerator.showToast(R.string.msg_change_profile_info_filed);
		}
	}

	@Override
	public void OnMyProfilePasswordUpdate(int result) {
		if (App.getConfig().isLogJniCallbacks) {
			Log.e("OnMyProfilePasswordUpdate", "result = " + result);
		}

		int msg = result == 0 ? R.string.msg_change_password_success : R.string.msg_change_password_filed;
		AlertGenerator.showToast(msg);

	}

	@Override
	public void OnPeerArrived(byte[] idRaw, byte[] displayNameRaw, int cause) {
		String id = FormatHelper.fromUTF8(idRaw);
		String displayName = FormatHelper.fromUTF8(displayNameRaw);
		TraceHelper.print("id " + id + " DisplayName " + displayName + " cause " + cause);

		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("Invalid peer id = " + id);
		}

		// For a contact not yet added, the pending post is cancelled, the id is added to the batch
		// and the post is rescheduled. For example, A at 0 ms and B at 400 ms give one
		// notification with {A, B} at 1400 ms.
		if (cause == PeerArrivedCause.VSS_OK.toInt()) {
			if (!MyProfile.isContactAdded(id)) {
				App.getHandler().removeCallbacks(mPeerArrivedNotifyRunnable);

				// The set is taken out as null while it is modified and put back afterwards; a
				// runnable that finds null in the meantime skips its update.
				HashSet<String> data = mPeerArrivedNotifyRunnable.mPeerArrivedSet.getAndSet(null);
				data.add(id);

				mPeerArrivedNotifyRunnable.mPeerArrivedSet.set(data);
				App.getHandler().postDelayed(mPeerArrivedNotifyRunnable, PEER_ARRIVED_SPAM_TIMEOUT);
			}

		} else if (cause == PeerArrivedCause.VSS_USER_EXISTS.toInt()) {
			Log.w(TAG, "OnPeerArrived cause = " + cause + " id = " + id);
			EventBus.getDefault().post(new EventPeerStatusUpdated(id));
		} else {
			Log.w(TAG, "OnPeerArrived cause = " + cause + " id = " + id);
		}
		// The phone lookup runs for every cause, and only a first phone entry with a non-empty
		// number is written to device contacts.
		ArrayList<PhoneDescription> list = new ArrayList<PhoneDescription>();
		ArrayList<PhoneDescription> phones = new JniMethods().GetPhoneList(id, list);
		if (phones != null && !phones.isEmpty() && !phones.get(0).getPhone().equals("")) {
			ContactsManager.addContact(App.getAppContext(), phones.get(0).getPhone(), id, displayName);
		}
	}

	@Override
	public void OnPeerDeleted(byte[] idRaw, int cause) {
		String id = FormatHelper.fromUTF8(idRaw);

		// Cause 0 means the peer was deleted; any other value shows a toast and logs the code.
		if (cause == 0) {
			Log.i(TAG, "Contact " + id + " is deleted from address book");

			ContactActions.notifyContactRemoved(id);

		} else {
			AlertGenerator.showToast(App.getAppContext().getResources().getString(R.string.contact_removing_error));
			Log.w(TAG, "Error " + cause + " while deleting peer " + id);
		}
	}

	@Override
	public void OnPeerDetailsUpdated(byte[] details) {
		EventBus.getDefault().post(new EventPeerDetailesUpdated());
		// Only the first details update after a waiting search finishes it; later ones just post
		// the event.
		if (isWaitDetails) {
			isWaitDetails = false;
			finishSearch(false);
		}

	}

	@Override
	public void OnPeerListUpdated(PeerDescription[] peers, boolean reset) {
		Log.w(TAG, "OnPeerListUpdated size " + peers.length + " reset " + reset);

		// Logs at most 11 peers and stops early at the first null entry; a null only ends the
		// logging, and the rest of the method still runs.
		for (int i = 0, length = peers.length; i < length; ++i) {
			PeerDescription peerDescr = peers[i];

			if (peerDescr == null) {
				Log.e(TAG, "Null PeerDescription");
				break;

			} else {
				Log.w(TAG, peerDescr.getStatus() + " " + peerDescr.getId() + " " + peerDescr.getDisplayName());
			}

			if (i >= 10) {
				Log.w(TAG, "and so on...");
				break;
			}
		}

		TraceHelper.printTraceMethodName();

		// With reset, the cached contacts are emptied before all contacts are refreshed, so the
		// list is rebuilt from scratch.
		if (reset) {
			MyProfile.getContacts().clear();
		}

		OnStatusChangeSubscription.getInstance().forceAllContactsUpdate();
	}

	@Override
	public void OnPhonesEndUpdate(byte[][] deviceIds) {

		// Only the number of device ids is used here.
		String[] devices = FormatHelper.fromUTF8Array(deviceIds);
		Log.w(TAG, "Update phones for " + devices.length + " peers");
	}

	@Override
	public void OnPictureUpdate(byte[] idRaw) {
		String id = FormatHelper.fromUTF8(idRaw);
		Log.w(TAG, "OnPictureUpdated " + id);

		// A null id posts nothing.
		if (id != null) {
			EventBus.getDefault().post(new EventPictureUpdated(id));
		}
	}

	@Override
	public void OnSearchFinished(byte[] message, boolean isNeedToWait) {
		isWaitDetails = isNeedToWait;
		finishSearch(isNeedToWait);
	}

	@Override
	public void OnStatusEndUpdate(byte[][] peersExt, byte[] states, boolean isBroadcast) {
		// states is read with the same index as ids, so it must be at least as long as ids or
		// either loop throws.
		int i = 0;
		String[] ids = FormatHelper.fromUTF8Array(peersExt);

		// Only the first 11 ids are logged (i from 0 to 10), then the loop stops.
		for (String id : ids) {
			Log.w(TAG, "Status update for " + id + " = " + states[i]);
			if (i >= 10) {
				Log.w(TAG, "and so on...");
				break;
			}
			i++;
		}


		for (i = 0; i < ids.length; i++) {
			TrueConfSDK.getInstance().userStatusChanged(ids[i]);
			// The byte state is widened to int with its sign, so a byte of -1 is stored as -1.
			OnStatusChangeSubscription.getInstance().put(ids[i], (int) states[i]);
		}
	}

	@Override
	public String getTag() {
		return "com.trueconf.videochat.VSJActivityContactsManager";
	}

	/**
	 * run swaps the collected set for an empty one and passes all collected ids to the
	 * notification storage in a single call.
	 */
	private static final class PeerArrivedNotifyRunnable implements Runnable {
		private final AtomicReference<HashSet<String>> mPeerArrivedSet = new AtomicReference<>(new HashSet<String>());

		public PeerArrivedNotifyRunnable() {
			super();
		}

		@Override
		public void run() {
			HashSet<String> contacts = mPeerArrivedSet.getAndSet(new HashSet<String>());
			if (contacts != null) {
				App.getManagers().getData().getNotificationsStorage().updatePeerAddedNotify(contacts);
			}
		}
	}
}
