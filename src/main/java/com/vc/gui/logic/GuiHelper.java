/*
 * Maps abstract GUI requests from the calling layer onto this app's concrete Android resources and
 * screens, by implementing AppGuiCompatibilityHelper. Most methods are switch tables that turn an
 * enum constant into an R.drawable id, and they fall back to a fixed icon or to 0 when a constant
 * is not listed. The fragment lookups either build a new fragment or fetch one from the SDK
 * singleton. The two resource helpers are built once in the constructor and shared by every later
 * caller. The two show methods turn call-rejection and conference-creation results into toasts
 * through AlertGenerator.
 */
package com.vc.gui.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.fragments.SDLFragment;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.ContactFragment;
import com.vc.interfaces.ContactResources;
import com.vc.interfaces.StatusBarResources;
import com.vc.videochat.R;

/**
 * Holds no mutable state of its own: the only fields are final and set in the constructor, so one
 * instance can answer any number of lookups in any order.
 */
public class GuiHelper implements AppGuiCompatibilityHelper {

    /**
     * Log tag used by showCallRejected; it resolves to the simple class name.
     */
    private final static String TAG = GuiHelper.class.getSimpleName();

    /**
     * Built once and returned as-is by getContactResources, so every caller sees the same helper
     * object.
     */
    private final ContactResourcesHelper mContactResourcesHelper;
    /**
     * Built once and returned as-is by getStatusBarResources, so every caller shares one instance,
     * just like the contact helper.
     */
    private final StatusBarResourcesHelper mStatusBarResourcesHelper;

    /**
     * Both helpers are created eagerly here, so the getters never return null and need no lazy
     * set-up or synchronisation.
     */
    public GuiHelper() {
        mContactResourcesHelper = new ContactResourcesHelper();
        mStatusBarResourcesHelper = new StatusBarResourcesHelper();
    }


	/**
	 * Picks the icon for an audio output device, choosing the pressed variant when checked is true
	 * and the normal one otherwise. For example, WIRED_HEADSET with checked=true yields the
	 * wired_headset_on_pressed drawable, and BLUETOOTH_HEADPHONES with checked=false yields
	 * bluetooth_headphones_on_normal.
	 */
	@Override
	public int getAudioOutDeviceIcon(AudioOutDevice audioOutDevice, boolean checked) {
		// Seeds the result with the quiet-speaker icon so that any device the switch does not list
		// still gets a valid drawable instead of 0. This duplicates the QUIET_SPEAKER branch
		// below.
		int result = checked ? R.drawable.tc_ic_conf_second_level_quiet_speaker_on_pressed : R.drawable.tc_ic_conf_second_level_quiet_speaker_on_normal;
		// A switch on an enum throws NullPointerException for a null argument, so audioOutDevice
		// must be non-null.
		switch (audioOutDevice) {
			case SPEAKERPHONE:
				result = checked ? R.drawable.tc_ic_conf_second_level_speakerphone_on_pressed : R.drawable.tc_ic_conf_second_level_speakerphone_on_normal;
				break;
			case QUIET_SPEAKER:
				result = checked ? R.drawable.tc_ic_conf_second_level_quiet_speaker_on_pressed : R.drawable.tc_ic_conf_second_level_quiet_speaker_on_normal;
				break;
			case WIRED_HEADSET:
				result = checked ? R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed : R.drawable.tc_ic_conf_second_level_wired_headset_on_normal;
				break;
			case BLUETOOTH_HEADSET:
				result = checked ? R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_pressed : R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_normal;
				break;
			case WIRED_HEADPHONES:
				result = checked ? R.drawable.tc_ic_conf_second_level_wired_headphones_on_pressed : R.drawable.tc_ic_conf_second_level_wired_headphones_on_normal;
				break;
			case BLUETOOTH_HEADPHONES:
				result = checked ? R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_pressed : R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_normal;
				break;
			default:
				break;
		}
		return result;
	}


    /**
     * Resolves a call screen by type. CONFERENCE_GL_VIEW builds a fresh SDLFragment on every call,
     * while PLACE_CALL and RECEIVE_CALL delegate to the SDK singleton. Any other constant returns
     * null, so callers must check the result before adding it to a transaction.
     */
    @Override
    public Fragment getCallFragment(CallFragmentType callFragment) {
        // Stays null unless one of the three listed cases matches.
        Fragment result = null;
        switch (callFragment) {
            case CONFERENCE_GL_VIEW:
                result = new SDLFragment();
                break;
            case PLACE_CALL:
                result = TrueConfSDK.getInstance().getPlaceCallFragment();
                break;
            case RECEIVE_CALL:
                result = TrueConfSDK.getInstance().getReceiveCallFragment();
                break;
            default:
                break;
        }
        return result;
    }


	/**
	 * Maps a call-history entry type to its list icon. Outgoing and accomplished calls share the
	 * outgoing arrow. Any type not listed, including other social-network variants, returns 0,
	 * which callers should read as "no icon".
	 */
	@Override
    public int getCallIcon(CallTypes callTypes) {
        // 0 is never a valid resource id, which makes it a safe "no icon" marker for unlisted call
        // types.
        int result = 0;
        switch (callTypes) {
            case DEFAULT_OUTGOING_CALL:
            case DEFAULT_ACCOMPLISHED_CALL:
                result = R.drawable.tc_ic_call_out;
                break;
            case DEFAULT_INCOMING_CALL:
                result = R.drawable.tc_ic_call_in;
                break;
            case DEFAULT_MISSED_CALL:
                result = R.drawable.tc_ic_call_missed;
                break;
            case FACEBOOK_INCOMING:
                result = R.drawable.tc_ic_notify_facebook_missed;
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * Builds a new helper object on every call rather than caching one, unlike the two resource
     * getters.
     */
    @Override
    public ContactFragment getContactFragment() {
        return new ContactFragmentHelper();
    }

    private static class ContactFragmentHelper implements ContactFragment {
        @Override
        public Fragment newInstance(ContactTab contactTab) {
            Fragment fragment = null;
            switch (contactTab) {
                case SHARE_SCREEN:
                    break;
            }
            return fragment;
        }
    }


    /**
     * Returns the helper built in the constructor, so repeated calls give the identical object.
     */
    @Override
    public ContactResources getContactResources() {
        return mContactResourcesHelper;
    }


    /**
     * Large lookup table from ImageResource constants to conference toolbar drawables. Constants
     * follow a LEVEL_ITEM_STATE pattern whose state is NORMAL, PRESSED or DISABLE, and each
     * usually maps to the drawable with the matching suffix. There is no default branch, so any
     * constant not listed leaves result at 0, and a null argument throws NullPointerException from
     * the enum switch.
     */
    @Override
    public int getImageResource(ImageResource resources) {
        // Returned unchanged when no case matches. The caller should treat 0 as "no drawable".
        int result = 0;
        switch (resources) {
            // For example, SECOND_LEVEL_SPINNER_LEFT_PRESSED resolves to
            // tc_ic_conf_second_level_spinner_left_pressed. The same three-state layout repeats
            // for the up, down and right spinners below.
            case SECOND_LEVEL_SPINNER_LEFT_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_spinner_left_normal;
                break;
            case SECOND_LEVEL_SPINNER_LEFT_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_spinner_left_pressed;
                break;
            case SECOND_LEVEL_SPINNER_LEFT_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_spinner_left_disable;
                break;

            case SECOND_LEVEL_SPINNER_UP_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_spinner_up_normal;
                break;
            case SECOND_LEVEL_SPINNER_UP_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_spinner_up_pressed;
                break;
            case SECOND_LEVEL_SPINNER_UP_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_spinner_up_disable;
                break;

            case SECOND_LEVEL_SPINNER_DOWN_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_spinner_down_normal;
                break;
            case SECOND_LEVEL_SPINNER_DOWN_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_spinner_down_pressed;
                break;
            case SECOND_LEVEL_SPINNER_DOWN_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_spinner_down_disable;
                break;

            case SECOND_LEVEL_SPINNER_RIGHT_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_spinner_right_normal;
                break;
            case SECOND_LEVEL_SPINNER_RIGHT_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_spinner_right_pressed;
                break;
            case SECOND_LEVEL_SPINNER_RIGHT_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_spinner_right_disable;
                break;

            // Camera, microphone and flashlight have on and off pairs with only NORMAL and PRESSED
            // states, and no DISABLE variant.
            case SECOND_LEVEL_CAMERA_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_camera_on_normal;
                break;
            case SECOND_LEVEL_CAMERA_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_camera_on_pressed;
                break;

            case SECOND_LEVEL_CAMERA_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_camera_off_normal;
                break;
            case SECOND_LEVEL_CAMERA_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_camera_off_pressed;
                break;

            case SECOND_LEVEL_MIC_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_mic_on_normal;
                break;
            case SECOND_LEVEL_MIC_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_mic_on_pressed;
                break;

            case SECOND_LEVEL_MIC_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_mic_off_normal;
                break;
            case SECOND_LEVEL_MIC_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_mic_off_pressed;
                break;


            case SECOND_LEVEL_FLASHLIGHT_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_flashlight_on_normal;
                break;
            case SECOND_LEVEL_FLASHLIGHT_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_flashlight_on_pressed;
                break;

            case SECOND_LEVEL_FLASHLIGHT_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_flashlight_off_normal;
                break;
            case SECOND_LEVEL_FLASHLIGHT_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_flashlight_off_pressed;
                break;


            // Podium, refresh, replica and settings have all three states, listed here in DISABLE,
            // NORMAL, PRESSED order.
            case SECOND_LEVEL_GO_TO_THE_PODIUM_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_go_to_the_podium_disable;
                break;
            case SECOND_LEVEL_GO_TO_THE_PODIUM_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_go_to_the_podium_normal;
                break;
            case SECOND_LEVEL_GO_TO_THE_PODIUM_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_go_to_the_podium_pressed;
                break;

            case SECOND_LEVEL_ESCAPE_FROM_THE_PODIUM_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_escape_from_the_podium_disable;
                break;
            case SECOND_LEVEL_ESCAPE_FROM_THE_PODIUM_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_escape_from_the_podium_normal;
                break;
            case SECOND_LEVEL_ESCAPE_FROM_THE_PODIUM_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_escape_from_the_podium_pressed;
                break;

            case SECOND_LEVEL_REFRESH_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_refresh_disable;
                break;
            case SECOND_LEVEL_REFRESH_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_refresh_normal;
                break;
            case SECOND_LEVEL_REFRESH_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_refresh_pressed;
                break;

            case SECOND_LEVEL_REPLICA_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_replica_disable;
                break;
            case SECOND_LEVEL_REPLICA_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_replica_normal;
                break;
            case SECOND_LEVEL_REPLICA_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_replica_pressed;
                break;

            case SECOND_LEVEL_SETTINGS_DISABLE:
                result = R.drawable.tc_ic_conf_second_level_settings_disable;
                break;
            case SECOND_LEVEL_SETTINGS_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_settings_normal;
                break;
            case SECOND_LEVEL_SETTINGS_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_settings_pressed;
                break;

            // The audio-route buttons come in four variants each: on or off, each in normal or
            // pressed.
            case SECOND_LEVEL_HEADPHONES_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_headphones_on_normal;
                break;
            case SECOND_LEVEL_HEADPHONES_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_headphones_on_pressed;
                break;
            case SECOND_LEVEL_HEADPHONES_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_headphones_off_normal;
                break;
            case SECOND_LEVEL_HEADPHONES_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_headphones_off_pressed;
                break;

            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_on_pressed;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_off_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADPHONES_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headphones_off_pressed;
                break;

            case SECOND_LEVEL_WIRED_HEADPHONES_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_wired_headphones_on_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADPHONES_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_wired_headphones_on_pressed;
                break;
            case SECOND_LEVEL_WIRED_HEADPHONES_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_wired_headphones_off_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADPHONES_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_wired_headphones_off_pressed;
                break;


            case SECOND_LEVEL_SPEAKERPHONE_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_speakerphone_on_normal;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_speakerphone_on_pressed;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_speakerphone_off_normal;
                break;
            case SECOND_LEVEL_SPEAKERPHONE_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_speakerphone_off_pressed;
                break;


            case SECOND_LEVEL_BLUETOOTH_HEADSET_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_ON_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headset_on_pressed;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headset_off_normal;
                break;
            case SECOND_LEVEL_BLUETOOTH_HEADSET_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_bluetooth_headset_off_pressed;
                break;


            case SECOND_LEVEL_WIRED_HEADSET_ON_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_wired_headset_on_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_ON_PRESSED:
	            case SECOND_LEVEL_SCREENSHARE_ON_NORMAL:
		            case SECOND_LEVEL_SCREENSHARE_ON_PRESSED:
			            case SECOND_LEVEL_MIRACAST_OFF_NORMAL:
		            case SECOND_LEVEL_MIRACAST_OFF_PRESSED:
			            case SECOND_LEVEL_MIRACAST_ON_NORMAL:
		            case SECOND_LEVEL_MIRACAST_ON_PRESSED:
		            result = R.drawable.tc_ic_conf_second_level_wired_headset_on_pressed;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_OFF_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_wired_headset_off_normal;
                break;
            case SECOND_LEVEL_WIRED_HEADSET_OFF_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_wired_headset_off_pressed;
                break;


            case SECOND_LEVEL_SWITCH_CAMERA_TO_WHITE_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_switch_camera_to_white_normal;
                break;
            case SECOND_LEVEL_SWITCH_CAMERA_TO_WHITE_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_switch_camera_to_white_pressed;
                break;

            case SECOND_LEVEL_SWITCH_CAMERA_TO_BLUE_NORMAL:
                result = R.drawable.tc_ic_conf_second_level_switch_camera_to_blue_normal;
                break;
            case SECOND_LEVEL_SWITCH_CAMERA_TO_BLUE_PRESSED:
                result = R.drawable.tc_ic_conf_second_level_switch_camera_to_blue_pressed;
                break;


            // The users, chat and group-chat buttons on both levels resolve to tc_ic_empty, a real
            // drawable id rather than the 0 fallback, so the views get a valid image with no
            // visible glyph.
            case SECOND_LEVEL_USERS_NORMAL:
            case SECOND_LEVEL_USERS_PRESSED:
            case SECOND_LEVEL_USERS_DISABLE:
                result = R.drawable.tc_ic_empty;
                break;

            case SECOND_LEVEL_CHAT_OPEN_NORMAL:
            case SECOND_LEVEL_CHAT_OPEN_PRESSED:
            case SECOND_LEVEL_CHAT_OPEN_DISABLE:
                result = R.drawable.tc_ic_empty;
                break;

            case SECOND_LEVEL_GROUPCHAT_OPEN_NORMAL:
            case SECOND_LEVEL_GROUPCHAT_OPEN_PRESSED:
            case SECOND_LEVEL_GROUPCHAT_OPEN_DISABLE:
                result = R.drawable.tc_ic_empty;
                break;

            //FIRST LEVEL
            case FIRST_LEVEL_MAIN_MENU_NORMAL:
                result = R.drawable.tc_ic_conf_first_level_main_menu_normal;
                break;
            case FIRST_LEVEL_MAIN_MENU_PRESSED:
                result = R.drawable.tc_ic_conf_first_level_main_menu_pressed;
                break;
            case FIRST_LEVEL_MAIN_MENU_DISABLE:
                result = R.drawable.tc_ic_conf_first_level_main_menu_disable;
                break;

            case FIRST_LEVEL_SETTINGS_NORMAL:
                result = R.drawable.tc_ic_conf_first_level_settings_normal;
                break;
            case FIRST_LEVEL_SETTINGS_PRESSED:
                result = R.drawable.tc_ic_conf_first_level_settings_pressed;
                break;
            case FIRST_LEVEL_SETTINGS_DISABLE:
                result = R.drawable.tc_ic_conf_first_level_settings_disable;
                break;

            // Hang-up uses one drawable for both its normal and pressed states, so pressing it
            // gives no change of icon from this table.
            case FIRST_LEVEL_HANGUP_NORMAL:
            case FIRST_LEVEL_HANGUP_PRESSED:
                result = R.drawable.tc_ic_conf_hangup_normal;
                break;

            case FIRST_LEVEL_USERS_NORMAL:
            case FIRST_LEVEL_USERS_PRESSED:
            case FIRST_LEVEL_USERS_DISABLE:
                result = R.drawable.tc_ic_empty;
                break;

            case FIRST_LEVEL_CHAT_OPEN_NORMAL:
            case FIRST_LEVEL_CHAT_OPEN_PRESSED:
            case FIRST_LEVEL_CHAT_OPEN_DISABLE:
                result = R.drawable.tc_ic_empty;
                break;

            // The corner-button backgrounds are single-state entries, one for each toolbar level.
            case FIRST_LEVEL_BG_CORNER_BUTTONS:
                result = R.drawable.tc_ic_conf_first_level_bg_corner_buttons;
                break;

            case SECOND_LEVEL_BG_CORNER_BUTTONS:
                result = R.drawable.tc_ic_conf_second_level_bg_corner_buttons;
                break;
            // Only the ON_NORMAL headphones state has a first-level drawable in this table. Any
            // other first-level headphones constant falls through to 0.
            case FIRST_LEVEL_HEADPHONES_ON_NORMAL:
                result = R.drawable.tc_ic_conf_first_level_headphones_on_normal;
                break;

	        // The HDMI, USB and dock audio routes map to drawables whose names include a wired_
	        // segment, so searches by resource name must include it.
	        case SECOND_LEVEL_HDMI_AUDIO_ON_NORMAL:
		        result = R.drawable.tc_ic_conf_second_level_wired_hdmi_on_normal;
		        break;
	        case SECOND_LEVEL_HDMI_AUDIO_ON_PRESSED:
		        result = R.drawable.tc_ic_conf_second_level_wired_hdmi_on_pressed;
		        break;
	        case SECOND_LEVEL_HDMI_AUDIO_OFF_NORMAL:
		        result = R.drawable.tc_ic_conf_second_level_wired_hdmi_off_normal;
		        break;
	        case SECOND_LEVEL_HDMI_AUDIO_OFF_PRESSED:
		        result = R.drawable.tc_ic_conf_second_level_wired_hdmi_off_pressed;
		        break;


	        case SECOND_LEVEL_USB_AUDIO_ON_NORMAL:
		        result = R.drawable.tc_ic_conf_second_level_wired_usb_on_normal;
		        break;
	        case SECOND_LEVEL_USB_AUDIO_ON_PRESSED:
		        result = R.drawable.tc_ic_conf_second_level_wired_usb_on_pressed;
		        break;
	        case SECOND_LEVEL_USB_AUDIO_OFF_NORMAL:
		        result = R.drawable.tc_ic_conf_second_level_wired_usb_off_normal;
		        break;
	        case SECOND_LEVEL_USB_AUDIO_OFF_PRESSED:
		        result = R.drawable.tc_ic_conf_second_level_wired_usb_off_pressed;
		        break;


	        // The dock sound entries follow the same four-variant pattern as the HDMI and USB
	        // routes above.
	        case SECOND_LEVEL_DOCK_AUDIO_ON_NORMAL:
		        result = R.drawable.tc_ic_conf_second_level_wired_dock_sound_on_normal;
		        break;
	        case SECOND_LEVEL_DOCK_AUDIO_ON_PRESSED:
		        result = R.drawable.tc_ic_conf_second_level_wired_dock_sound_on_pressed;
		        break;

	        case SECOND_LEVEL_DOCK_AUDIO_OFF_NORMAL:
		        result = R.drawable.tc_ic_conf_second_level_wired_dock_sound_off_normal;
		        break;
	        case SECOND_LEVEL_DOCK_AUDIO_OFF_PRESSED:
		        result = R.drawable.tc_ic_conf_second_level_wired_dock_sound_off_pressed;
		        break;
        }
        // Either the matched drawable id or 0 when the constant is not listed in the table.
        return result;
    }


    /**
     * Decodes the launcher drawable into a new Bitmap on every call with no caching, using the
     * application context's Resources. Callers that need it often should keep the result.
     * BitmapFactory.decodeResource returns null if the image cannot be decoded.
     */
    @Override
    public Bitmap getLauncherIcon() {
        return BitmapFactory.decodeResource(App.getAppContext().getResources(), R.drawable.tc_launcher_icon);
    }


    /**
     * Shares the single status-bar helper created in the constructor.
     */
    @Override
    public StatusBarResources getStatusBarResources() {
        return mStatusBarResourcesHelper;
    }


    /**
     * Reacts to a rejected call. It optionally logs the cause, then shows a toast only when the
     * peer is not on the ban list and firewallRestricted is true. In every other combination the
     * method has no visible effect, for example when the peer is banned or firewallRestricted is
     * false.
     */
    @Override
    public void showCallRejected(Context context, String uri, String intent, int reason, boolean firewallRestricted) {
        // Logging is gated by a config flag. It uses the error level so the cause shows up even
        // under strict log filters.
        if (App.getConfig().isShowConferenceStates) Log.e(TAG, "showRejectForm. Reject cause=" + reason);
        // The ban check runs first and short-circuits the toast. A banned peer is never surfaced
        // to the user, even for firewall rejections. The check goes through the JNI manager, so
        // the app managers must be set up before this runs.
        if (!App.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(uri)) {
            // Converts the raw integer reason into a CallRejectCause, passing
            // REJECTED_BY_PARTICIPANT as the fallback cause, and shows the string resource that
            // cause carries.
            if (firewallRestricted) AlertGenerator.showToast(CallRejectCause.fromInt(reason, CallRejectCause.REJECTED_BY_PARTICIPANT).getMessageId());
        }
    }

    /**
     * Shows a toast describing the result of creating a conference, using the description resource
     * attached to the result value.
     */
    @Override
    public void showConferenceCreatedResult(JniConferenceCreatedResult.Values values) {
        // A resource id of 0 marks a result that has no user-facing text.
        final int resId = values.getDescriptionResId();
        // Skipping 0 avoids passing an invalid resource id to the toast, which would fail to
        // resolve a string.
        if (resId != 0) AlertGenerator.showToast(resId);
    }

}
