/*
 * Receives chat events from the native layer and turns them into app actions. A V2 message goes
 * through onNewMessageReceived, which drops it when the sender id is empty, when the sender is
 * outside the address book while unknown-source blocking is on, or when the sender is banned.
 * Otherwise it posts saveMessage to the app handler, which stores the message in history and opens
 * the one-to-one or group chat. The SDK listener is told of the message in either case. The legacy
 * text overload and the record request only forward to the SDK, and the video recording state is
 * answered from preferences.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.hwlib.display.DisplayStateHelper;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.jnilib.convention.IChatCallback;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.utils.LibUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;

public class ChatCallback extends ContextWrapper implements IChatCallback, IClassRegisterTag {

    private static final String EMPY_STR = "";

    private static final String TAG = ChatCallback.class.getSimpleName();

    private static final DisplayStateHelper mDisplayStateHelper = new DisplayStateHelper();

    public static boolean skipUpdateChatNotify = false;

    private boolean isIncomingSlideReceived;

    private static final long[] VIBRATE_PATTERN = new long[] { 0, 500, 100, 150, 100, 150 };

    /**
     * True when key lies in the closed range from start to end, so both ends count: start=10 and
     * end=20 give true for 10 and 20 and false for 21.
     */
    public static boolean intervallContains(long start, long end, long key) {
        return key >= start && key <= end;
    }


    public ChatCallback(Context base) {
        super(base);
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    private IPreferenceHolder getPreferenceHolder() {
        return App.getManagers().getData().getPreferenceHolder();
    }

    private Vibrator getVibrator() {
        return (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Returns true when an incoming message must be discarded. It checks, in this order, an empty
     * sender id, a sender outside the address book while unknown-source blocking is enabled, and a
     * sender on the native ban list; the first match wins and is traced in debug builds.
     */
    private boolean isNeedDropMessage(String peerId) {

        if (TextUtils.isEmpty(peerId)) {
            if (App.getConfig().isDebug) {
                TraceHelper.printTraceMethodName("peerId=" + peerId);
            }
            return true;
        }

        if (getPreferenceHolder().isBlockUnknownSourceMsg() && !MyProfile.getContacts().isPeerInAb(peerId)) {
            if (App.getConfig().isDebug) {
                TraceHelper.printTraceMethodName("peerId=" + peerId);
            }
            return true;
        }

        if (getJniManager().IsInBanListWithLog(peerId)) {
            if (App.getConfig().isDebug) {
                TraceHelper.printTraceMethodName("peerId=" + peerId);
            }
            return true;
        }

        return false;
    }

    private void onNewMessageReceived(final String fromPeerId, final String chatMessage, final String toPeerId, final boolean isMultiRecipient, final String chatId, final long timestamp) {

        if (App.getConfig().isDebug) {
            TraceHelper.printTraceMethodName();
        }

        // A group message that carries no chat id is discarded before any filtering, since the
        // group branch of saveMessage opens the chat by that id.
        if (chatId.isEmpty() && isMultiRecipient) return;

        /*
         * Debug info
         */
        if (App.getConfig().isShowChatMessages) {
            // Only the first 50 characters go to the log: a 120-character message logs characters
            // 0 to 49, while a 30-character one is logged whole.
            String shortMessage = chatMessage.length() < 50 ? chatMessage : chatMessage.substring(0, 50);
            Log.e(TAG, "OnChatMessageReceived. fromPeerId=" + fromPeerId + " toPeerId=" + toPeerId + " msg length=" + chatMessage.length() + "msg html = " + shortMessage);
        }

        /*
         * Need drop message
         */
        if (isNeedDropMessage(fromPeerId)) {
            return;
        }

        /*
         * Debug info
         */
        if (App.getConfig().isShowChatMessages) {
            Log.e(TAG, "OnChatMessageReceived. length=" + chatMessage.length());
        }

        /*
         * check empty values
         */
        if (!TextUtils.isEmpty(fromPeerId) && !TextUtils.isEmpty(toPeerId) && !TextUtils.isEmpty(chatMessage)) {
            // Storage is posted to the app handler, so this native callback returns without
            // waiting for the database write.
            App.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    saveMessage(fromPeerId, toPeerId, chatMessage, isMultiRecipient, chatId, timestamp);
                }
            });
        }
    }


    private void saveMessage(final String fromPeerId, final String toPeerId, final String chatMessage, final boolean isMultiRecipient, final String chatId, final long timestamp) {
        // The message is stored before its conversation is opened. Group messages are opened by
        // chat id under the current conference's group chat name; other messages are opened by the
        // sender alone.
        App.getManagers().getData().getChatDbManager().addMsgToHistory(fromPeerId, toPeerId, chatMessage, null, true, false, false, isMultiRecipient, chatId);

        // Open the conversation for the received message
        if (isMultiRecipient) {
            final String conferenceName = getConferenceManager().getGroupChatName();
            App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), fromPeerId, chatId, conferenceName);
        } else {
            App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), fromPeerId);
        }

    }

    @Override
    public int GetVideoRecordState(final byte[] stact) {
        // Native receives the ordinal of the stored recording preference, so reordering that
        // enum's constants changes the value it sees; the byte array argument is not read.
        return App.getManagers().getData().getPreferenceHolder().getAllowVideoRecordingType().ordinal();
    }


    @Override
    public void OnChatGroupMessageRequest() {

    }

    /**
     * Keeps the message in the chat history (unless it must be dropped) and forwards it to the SDK
     * with the sender's display name.
     */
    @Override
  	public void OnChatMessageReceived(ChatV2MessageJni msg) {
  		String fromPeerId = msg.getPeerId();
  		boolean isMultiRecipient = msg.isMultiRecipient();
  		String toPeerId = msg.getToPeerId();

        onNewMessageReceived(fromPeerId, msg.getText(), toPeerId, isMultiRecipient, msg.getChatId(), msg.getTimestamp());
        // The SDK is notified even when onNewMessageReceived dropped or skipped the message, with
        // the sender's display name looked up from its peer id.
        TrueConfSDK.getInstance().onChatMessageReceived(fromPeerId,
                LibUtils.getInstance().getDisplayName(fromPeerId),
                msg.getText(), toPeerId);
    }

    @Override
    public void OnChatMessageReceived(String fromPeerId, String text, String toPeerId, long timestamp) {
        // The legacy overload neither filters nor stores; it only forwards to the SDK, and the
        // timestamp is not passed on.
        TrueConfSDK.getInstance().onChatMessageReceived(fromPeerId,
                LibUtils.getInstance().getDisplayName(fromPeerId),
                text, toPeerId);
    }

    @Override
    public void OnChatMessageRequest(byte[] msg) {
    }

    @Override
    public void OnRecordRequestReceived(byte[] nick) {
        // The nickname arrives as UTF-8 bytes and is decoded before the SDK's record request.
        String strNick = FormatHelper.fromUTF8(nick);
        TrueConfSDK.getInstance().recordRequest(strNick);
    }

	@Override
	public void OnSlideShowPlay(byte[] peerId, byte[] password, byte[] arg2, byte[] arg3, int arg4,
			int arg5, int arg6, int arg7) {
	}

	@Override
	public void OnSlideShowStop(byte[] peerId) {
	}

	@Override
	public String getTag() {
		// Fixed string returned as the tag required by IClassRegisterTag.
		return "com.trueconf.videochat.VSJActivityChatHelper";
	}
    
}
