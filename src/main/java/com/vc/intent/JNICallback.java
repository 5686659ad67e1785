/*
 * Groups two static nested event classes, each holding one enabled flag set by its constructor;
 * because they are static, they are created without any JNICallback instance, as in new
 * JNICallback.GoogleCastEvent(true).
 */
package com.vc.intent;

/**
 * Events posted when the native side has applied a state.
 */
public class JNICallback {

	/**
	 * Posted when Google Cast was applied.
	 */
	public static class GoogleCastEvent {

		private boolean mEnabled;

		public GoogleCastEvent(boolean enabled) {
			mEnabled = enabled;
		}

	}

	/**
	 * Posted when screen sharing was applied.
	 */
	public static class ScreenSharingEvent {

		private boolean mEnabled;

		public ScreenSharingEvent(boolean enabled) {
			mEnabled = enabled;
		}

	}

}
