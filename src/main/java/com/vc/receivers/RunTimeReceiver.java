/*
 * Handles system broadcasts that must be registered at run time. The filter from SystemActions is
 * built once in the constructor and reused by register(). Connectivity and user-present events
 * refresh network info, battery changes go to the battery helper, and hang-up style media keys end
 * the call. A USB video device attach, on Lollipop or later in Android TV mode with Camera2,
 * schedules a delayed camera update on the shared app handler and posts a UsbDeviceEvent. A later
 * detach of a non-video device cancels that pending update.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.KeyEvent;

import com.vc.app.App;
import com.vc.hwlib.video.CameraAPI2Manager;
import com.vc.intent.SystemActions;
import com.vc.intent.UsbDeviceEvent;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.IVideoManager;
import com.vc.interfaces.SimpleBroadcastReceiver;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.UsbDeviceHelper;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

/**
 * Broadcast receiver to handle intent actions, that might be received only 
 * by direct registration for them.
 */
public class RunTimeReceiver extends BroadcastReceiver implements SimpleBroadcastReceiver {
	
	private static final String TAG = RunTimeReceiver.class.getSimpleName();
	private static final boolean PRINT_LOG = false;
	
	/**
	 * Built once, so register() always passes the same filter instance.
	 */
	private final IntentFilter mReceiverFilter;

	/**
	 * Posted 500 ms after a video device attaches; it re-selects the camera id and then sets the
	 * camera state. It is one instance, so removeCallbacks in onUsbDeviceDetached cancels exactly
	 * this pending post.
	 */
	private final Runnable mCameraUpdateRunnable = () -> {
		Log.d(TAG, "postponing update event");
		App.getManagers().getHardware().getVideo().getCameraManager().updateCameraId();
		App.getManagers().getHardware().getVideo().setCameraState(true, true);
	};
	
	public RunTimeReceiver() {
		mReceiverFilter = SystemActions.getIntentFilter();
	}
	
	@Override
	public void register() {
		App.getAppContext().registerReceiver(this, getIntentFilter());
	}

	@Override
	public void unregister() {
		try{
			App.getAppContext().unregisterReceiver(this);
		} catch (Exception e){ /* ignore if receiver wasn't registered before */ }
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		
		// if you need to show all received intents
		// set to true in App.Config
		final String action = intent.getAction();
		if (App.getConfig().isShowReceivedIntents) {
			TraceHelper.printTraceMethodName("action =  " + action);
		}
		
		// Both a network change and unlocking the device trigger a refresh, with immediately =
		// false.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)||
				action.equals(Intent.ACTION_USER_PRESENT)) {
			getCheckNetworkHelper().refreshConnectionInfo(false);
		} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			updateBatteryInfo(intent);
		} else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
			handleMediaButton(intent);
		}
		
		else if (action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
			
			final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			Log.d(TAG, "USB device attached: " + (device != null ? device.toString() : ""));
			
			// If the extra holds no device, or the system is older than Lollipop, nothing happens.
			if (OsVersionInfo.hasLolliPop() && device != null) {
				
				// Non-video USB devices end handling here, and the camera is left alone.
				if (!UsbDeviceHelper.defineWhetherVideoDevice(device)) {
					Log.d(TAG, "Attached non-camera device");
					return;
				}
				
				if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {

					// Only the Camera2 path reacts. A missing camera manager or an API version
					// other than 2 skips the delayed update, the event and the availability call.
					if (getVideo().getCameraManager() != null && getVideo().getCameraApiVersion(false) == 2) {
						// The camera update runs 500 ms later on the app handler, but the event
						// and the availability call below are issued right away, so they come
						// before it.
						App.getHandler().postDelayed(mCameraUpdateRunnable, 500);
						EventBus.getDefault().post(new UsbDeviceEvent(true));
						CameraAPI2Manager.getInstance().isCameraAvailable(true);
					}
				}
			}
		} else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) { onUsbDeviceDetached(intent); }
		else if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
		}
	}

	/**
	 * Passes battery state information to the battery helper.
	 * 
	 * @param intent Intent with battery state information
	 */
	private void updateBatteryInfo(Intent intent) {
		// The whole extras bundle of ACTION_BATTERY_CHANGED is handed over unchanged.
		App.getManagers().getHardware().getBattery().update(intent.getExtras());	
	}

	private ICheckNetworkHelper getCheckNetworkHelper(){
		return App.getManagers().getAppLogic().getCheckNetworkHelper();
	}

	private IAudioManager getAudio(){
		return App.getManagers().getHardware().getAudio();
	}

	private IVideoManager getVideo(){
		return App.getManagers().getHardware().getVideo();
	}
	
	
	private void handleMediaButton(Intent intent) {
		final KeyEvent event = intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
		
		int key = event.getKeyCode();
		
		// Five keys count as hang-up. Only the ACTION_DOWN half calls finishCall, so one press (a
		// down, then an up) ends the call once, not twice.
		if (key == KeyEvent.KEYCODE_ENDCALL || key == KeyEvent.KEYCODE_HEADSETHOOK
				|| key == KeyEvent.KEYCODE_MEDIA_CLOSE || key == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| key == KeyEvent.KEYCODE_MEDIA_STOP) {
			
		    // If event action is down
		    if (event.getAction() == KeyEvent.ACTION_DOWN) {
				App.getManagers().getAppLogic().getConferenceManager().finishCall();
		    }
		}
	}
	
	private IntentFilter getIntentFilter() {
		return mReceiverFilter;	
	}
	
	/**
	 * Returns the interface type, so callers see only register and unregister.
	 */
	public static SimpleBroadcastReceiver newInstance() {
		return new RunTimeReceiver();
	}

	/**
	 * Follows the same device, Lollipop and video-device checks as the attach branch in onReceive.
	 * The difference is that a non-video detach cancels any pending camera update, and a video
	 * detach schedules none.
	 */
	private void onUsbDeviceDetached(Intent intent) {

		final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		Log.d(TAG, "USB device detached: " + (device != null ? device.toString() : ""));


		if (OsVersionInfo.hasLolliPop() && device != null) {

			if (!UsbDeviceHelper.defineWhetherVideoDevice(device)) {
				Log.d(TAG, "Detached non-camera device");
				// Only the delayed camera update is removed from the shared app handler.
				App.getHandler().removeCallbacks(mCameraUpdateRunnable);

				return;
			}

			Log.d(TAG, "Checking configuration details in onUsbDeviceDetached()");

			if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {

				if (getVideo().getCameraManager() != null && getVideo().getCameraApiVersion(false) == 2) {

					// Posts the event with false, marking a detach, and then makes the same
					// availability call as the attach path.
					EventBus.getDefault().post(new UsbDeviceEvent(false));
					CameraAPI2Manager.getInstance().isCameraAvailable(true);
				}
			}


		}
	}
}
