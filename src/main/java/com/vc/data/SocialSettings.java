/*
 * Loads the social-network manifest for the current server and keeps the parsed networks and
 * invitations. loadIfNeed reads the manifest URL and returns if it has not changed. Otherwise it
 * cancels running tasks, clears the data and starts a manifest download. On success the listener
 * stores the results, starts an icon download and posts an info event; icon completion or any
 * failure clears the loading flag and posts an EventBus event. The nested SocialNetwork and
 * SocialInvitation classes each parse one JSON entry together with its icons, which are keyed by
 * pixel size.
 */
package com.vc.data;

import android.graphics.Point;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.SocialInviteType;
import com.vc.intent.EventSocialIconRecieved;
import com.vc.intent.EventSocialNetworkInfoRecieved;
import com.vc.intent.EventSocialNeworkFailed;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.model.PropertiesChecker;
import com.vc.tasks.DownloadIconsTask;
import com.vc.tasks.DownloadSocialManifestTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSettings {
	private static final String TAG = "SocialSettings";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_FEATURES = "features";
	private static final String KEY_ICONS = "pictures";
	/**
	 * URL of the last manifest requested. It is reset to "" on manifest failure so that the next
	 * loadIfNeed retries the same URL.
	 */
	private final AtomicReference<String> mLastManifestUrl = new AtomicReference<>("");
	private final AtomicReference<String> mLastServer = new AtomicReference<>("");

	private List<SocialNetwork> mSocialNetworkList = new ArrayList<>();
	private Map<SocialInviteType, SocialInvitation> mSocialInvitationMap = new EnumMap<>(SocialInviteType.class);
	private DownloadSocialManifestTask mCurrentManifestDownloadTask;
	private DownloadIconsTask mCurrentDownloadIconsTask;
	/**
	 * Set when a manifest download starts and cleared on the icon result or on any failure. It
	 * stays true between manifest success and icon completion.
	 */
	private AtomicBoolean mIsManifestLoading = new AtomicBoolean(false);

	/**
	 * Returns the live map, not a copy. loadIfNeed clears it in place, and a successful download
	 * replaces the field with a new map.
	 */
	public Map<SocialInviteType, SocialInvitation> getInvitationMap() {
		return mSocialInvitationMap;
	}

	private final OnSocialIconsReceivedListener onSocialIconsReceivedListener = new OnSocialIconsReceivedListener() {
		@Override
		public void onReceived(List<WebIcon> icons) {
			mIsManifestLoading.set(false);
			sendIconReceiverIntent();
		}
		@Override
		public void onFailed() {
			mIsManifestLoading.set(false);
			sendFailedIntent();
		}
	};

	private DownloadSocialManifestTask.DownloadListener mManifestDownloadListener = new DownloadSocialManifestTask.DownloadListener() {
		@Override
		public void onDownloaded(List<SocialNetwork> allSocialList, Map<SocialInviteType, SocialInvitation> invitationList,
								 WebIcon[] icons) {
			// Adopts the task's collections directly, replacing the previous references.
			mSocialNetworkList = allSocialList;
			mSocialInvitationMap = invitationList;
			mCurrentDownloadIconsTask = new DownloadIconsTask(onSocialIconsReceivedListener);
			mCurrentDownloadIconsTask.execute(icons);
			// The info event is posted as soon as the icon download is started, before any icon
			// has arrived.
			sendInfoReceiverIntent();
		}

		@Override
		public void onFailed() {
			// Resetting the URL stops loadIfNeed from treating the failed URL as already loaded.
			mIsManifestLoading.set(false);
			mLastManifestUrl.set("");
			sendFailedIntent();
		}
	};

	/**
	 * Clears each task's listener before cancelling it, then drops the reference, so the next load
	 * begins with no task tracked.
	 */
	private void cancelCurrentManifestDownloadTask() {
		if (mCurrentManifestDownloadTask != null) {
			mCurrentManifestDownloadTask.setDownloadListener(null);
			mCurrentManifestDownloadTask.cancel(true);
			mCurrentManifestDownloadTask = null;
		}
		if (mCurrentDownloadIconsTask != null) {
			mCurrentDownloadIconsTask.setSocialIconsReceivedListener(null);
			mCurrentDownloadIconsTask.cancel(true);
			mCurrentDownloadIconsTask = null;
		}
	}

	private void sendFailedIntent() {
		EventBus.getDefault().post(new EventSocialNeworkFailed());
	}

	private void sendIconReceiverIntent() {
		EventBus.getDefault().post(new EventSocialIconRecieved());
	}

	private void sendInfoReceiverIntent() {
		EventBus.getDefault().post(new EventSocialNetworkInfoRecieved());
	}

	public String getServer() {
		return mLastServer.get();
	}

	public void loadIfNeed(String server) {
		String urlSocialManifest = PropertiesChecker.getUrlSocialManifest();
		// The server is recorded even when the load is skipped below.
		mLastServer.set(server);
		if(App.getConfig().isShowSocialSettingsStates) {
			Log.i(TAG, "load. server = " + server + " url = " + urlSocialManifest);
		}
		// An unchanged URL is not reloaded, including while its download is still running.
		if (mLastManifestUrl.get().equals(urlSocialManifest)) {
			return;
		}
		// Old tasks are stopped before the data is cleared and the new URL recorded.
		cancelCurrentManifestDownloadTask();
		mLastManifestUrl.set(urlSocialManifest);
		mSocialNetworkList.clear();
		mSocialInvitationMap.clear();
		// An empty URL leaves both collections empty and starts no download.
		if (urlSocialManifest.length() > 0) {
			mIsManifestLoading.set(true);
			mCurrentManifestDownloadTask = new DownloadSocialManifestTask(mManifestDownloadListener);
			mCurrentManifestDownloadTask.execute(urlSocialManifest);
		}
	}

	public static class SocialNetwork {
		public enum SocialNetworkType {
			FACEBOOK("fb"), VK("vk"), GOOGLE_PLUS("gl"), TWITTER("tw"), UNKNOWN("");

			/**
			 * Linear match on the short code. Any unmatched name, including null, gives UNKNOWN.
			 */
			public static SocialNetworkType getType(String typeName) {
				for (SocialNetworkType t : values()) {
					if (t.getValue().equals(typeName)) {
						return t;
					}
				}

				return UNKNOWN;
			}

			private String mValue;

			SocialNetworkType(String value) {
				mValue = value;
			}

			public String getValue() {
				return mValue;
			}
		}

		private static final String KEY_LOGIN_URL = "login3";
		private static final String KEY_IMPORT_URL = "import";

		public final SocialNetworkType type;

		private final ArrayList<WebIcon> mIcons = new ArrayList<>();

		public final String name;
		public final String id;
		final String loginUrl;
		final String importUrl;
		final int preferedIconSizeInPx;

		/**
		 * id, name, features.login3, features.import and pictures are required; a missing one
		 * throws JSONException. Each picture key is parsed as an integer size, and a key that
		 * fails is logged and skipped without aborting the parse.
		 */
		public SocialNetwork(final JSONObject json, final int preferedIconSizeInPx) throws JSONException {
			this.preferedIconSizeInPx = preferedIconSizeInPx;
			id = json.getString(KEY_ID);
			type = SocialNetworkType.getType(id);
			name = json.getString(KEY_NAME);
			JSONObject features = json.getJSONObject(KEY_FEATURES);
			loginUrl = features.getString(KEY_LOGIN_URL);
			importUrl = features.getString(KEY_IMPORT_URL);
			JSONObject pictures = json.getJSONObject(KEY_ICONS);
			for (final Iterator<String> iterator = pictures.keys(); iterator.hasNext(); ) {
				final String key = iterator.next();
				try {
					addIcon(pictures, Integer.parseInt(key));
				} catch (Exception e) {
					Log.e(TAG, "Add social network icon failed!");
				}
			}
		}

		private void addIcon(final JSONObject json, final int size) throws JSONException {
			// Treats the icon as square, size by size, and reads its URL from the value under that
			// size key.
			mIcons.add(new WebIcon(json.getString(String.valueOf(size)), new Point(size, size)));
		}

		/**
		 * Chooses using the preferred size supplied at construction.
		 */
		public WebIcon getAppropriateIcon() {
			return WebIcon.getAppropriateIcon(mIcons, preferedIconSizeInPx);
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return "SocialNetwork [name=" + name + ", loginUrl=" + loginUrl + ", importUrl=" + importUrl + ", icons=" + mIcons + "]";
		}
	}

	public static class SocialInvitation {
		private static final String KEY_PROFILE_URL = "url";
		private final ArrayList<WebIcon> mIcons = new ArrayList<>();

		public final String name;
		public final String id;
		public final String profileUrl;

		/**
		 * id and pictures are required; name and url default to "" when absent.
		 */
		public SocialInvitation(final JSONObject json) throws JSONException {
			id = json.getString(KEY_ID);
			name = json.has(KEY_NAME) ? json.getString(KEY_NAME) : "";
			profileUrl = json.has(KEY_PROFILE_URL) ? json.getString(KEY_PROFILE_URL) : "";
			JSONObject pictures = json.getJSONObject(KEY_ICONS);
			for (final Iterator<String> iterator = pictures.keys(); iterator.hasNext(); ) {
				final String key = iterator.next();
				try {
					addIcon(pictures, Integer.parseInt(key));
				} catch (Exception e) {
					Log.e(TAG, "Add invitation icon failed!");
				}
			}
		}

		private void addIcon(final JSONObject json, final int size) throws JSONException {
			mIcons.add(new WebIcon(json.getString(String.valueOf(size)), new Point(size, size)));
		}

		public WebIcon getAppropriateIcon() {
			// Uses a fixed preference of 32 px, unlike SocialNetwork, which takes the size from
			// its caller.
			return WebIcon.getAppropriateIcon(mIcons, 32);
		}

		@Override
		public String toString() {
			return "SocialInvitation [name=" + name + ", id=" + id + ", profileUrl=" + profileUrl + ", mIcons=" + mIcons + "]";
		}
	}
}
