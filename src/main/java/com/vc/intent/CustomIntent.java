/*
 * Holds the action and extra names as constants, so senders and receivers always compare the same
 * strings. Actions and extras share one package-style prefix and differ in their middle segment.
 * Changing a value here also means updating any manifest filter that lists it, or matching intents
 * stop arriving.
 */
package com.vc.intent;

/**
 * The app's own intent actions and extra names. One name is one string everywhere: the
 * manifest, the receivers and the services use these.
 */
public class CustomIntent {

	// actions
	public static final String ACTION_OPEN_CONTACT_TAB = "com.vc.videochat.action.OPEN_CONTACT_TAB";
	/**
	 * The foreground and background start actions differ only in their last word, so receivers
	 * must compare the whole string exactly.
	 */
	public static final String ACTION_START_SERVICE_FOREGROUND = "com.vc.videochat.action.START_SERVICE_FOREGROUND";
	public static final String ACTION_START_SERVICE_BACKGROUND = "com.vc.videochat.action.START_SERVICE_BACKGROUND";
	/**
	 * The three clear actions form one family, one for each notification row kind: new contact,
	 * call and chat.
	 */
	public static final String ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW = "com.vc.videochat.action.CLEAR_NEW_CONTACT_NOTIFICATION_ROW";
	public static final String ACTION_CLEAR_CALL_NOTIFICATION_ROW = "com.vc.videochat.action.CLEAR_CALL_NOTIFICATION_ROW";
	public static final String ACTION_CLEAR_CHAT_NOTIFICATION_ROW = "com.vc.videochat.action.CLEAR_CHAT_NOTIFICATION_ROW";
	/**
	 * This action constant has no ACTION_ prefix, yet its value uses the same action segment as
	 * the constants above.
	 */
	public static final String SCHEDULE_SEND_REG_ID_TASK = "com.vc.videochat.action.SCHEDULE_SEND_REG_ID_TASK";

	// extras
	public static final String EXTRA_PEER_ID = "com.vc.videochat.extra.PEER_ID";
	public static final String EXTRA_CHAT_ID = "com.vc.videochat.extra.CHAT_ID";
	public static final String EXTRA_NOTIFICATION = "com.vc.videochat.extra.NOTIFICATION";
	public static final String EXTRA_NFC_DATA = "com.vc.videochat.extra.NFC_DATA";
	public static final String EXTRA_SCHEME_SPECIFIC_PART = "com.vc.videochat.extra.SCHEME_SPECIFIC_PART";
	public static final String EXTRA_WAIT_CALL_TIME = "com.vc.videochat.extra.WAIT_CALL_TIME";
	/**
	 * The two extras from here on put EXTRA at the end of the constant name, but their values
	 * still use the extra segment.
	 */
	public static final String CALL_TYPE_EXTRA = "com.vc.videochat.extra.CALL_TYPE";
	public static final String IS_CAMERA_AVAILABLE_TYPE_EXTRA = "com.vc.videochat.extra.IS_CAMERA_AVAILABLE";

}
