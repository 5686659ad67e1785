/*
 * A native callback object whose OnPropertiesUpdate turns a property change into an
 * EventServerPropertyUpdate on the default EventBus. Its tag places it beside the transport
 * callback, so it is registered under the same prefix.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vc.app.App;
import com.vc.intent.EventServerPropertyUpdate;
import com.vc.jnilib.convention.IClassRegisterTag;

import de.greenrobot.event.EventBus;

/**
 * Reacts to the server sending new properties: the app re-reads them on EventServerPropertyUpdate.
 */
public class ServerPropertyCallback extends ContextWrapper implements IClassRegisterTag {

	/**
	 * This is the Logcat tag, while TAG_NAME below is the name used for native registration.
	 */
	private static final String TAG = ServerPropertyCallback.class.getSimpleName();

	private static final String TAG_NAME = "VSJActivityServerPropertyHelper";

	public ServerPropertyCallback(Context base) {
		super(base);
	}

	public void OnPropertiesUpdate() {
		// Logging is gated by the app config flag, so the callback writes to Logcat only when
		// isLogJniCallbacks is set.
		if (App.getConfig().isLogJniCallbacks) {
			Log.e(TAG, "OnPropertiesUpdate");
		}
		// The event is posted without a payload, so subscribers must read the new properties
		// themselves.
		EventBus.getDefault().post(new EventServerPropertyUpdate());
	}

	/**
	 * Registered in the same namespace as the other callbacks, which is the package part of the
	 * transport callback's tag.
	 */
	@Override
	public String getTag() {
		// A throwaway TransportCallback is built only to read its tag.
		String transportTag = new TransportCallback(getBaseContext()).getTag();
		// For a tag a.b.C, lastIndexOf('.') + 1 keeps "a.b." and appends TAG_NAME, which gives
		// a.b.VSJActivityServerPropertyHelper. If there is no dot, the index becomes 0 and only
		// TAG_NAME remains.
		return transportTag.substring(0, transportTag.lastIndexOf('.') + 1) + TAG_NAME;
	}
}
