/*
 * Turns the call screen off while the proximity sensor reports the phone is near, and back on when
 * it moves away. listenProximity registers the sensor callback, which on a near reading posts
 * offScreenRunnable with a 1000 ms delay and on a far reading calls disableProximity; the delayed
 * task acts only if the near state still holds. offScreen changes the views and window supplied by
 * the registered WindowSource, posting view changes to the call activity's UI thread, and for
 * audio calls holds a PowerLock screen-off lock instead of applying the window attributes. The
 * shared singleton keeps the last near flag and the screen-off flag in atomics, plus a pending
 * unregister request.
 */
package com.vc.hwlib.display;

import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.activities.Call;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.sensors.ProximitySensor;
import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.utils.LibUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ProximityScreenLockHelper {

	private static final String TAG = "ProximityScreenLockHelper";
	/**
	 * Delay in milliseconds, passed to postDelayed, between a near reading and turning the screen
	 * off.
	 */
	public static final int PROXIMITY_SENSOR_DELAY = 1000;

	private final ProximitySensor mProximitySensor = new ProximitySensor();
	private final AtomicReference<WindowSource> mWindowSource = new AtomicReference<WindowSource>();
	/**
	 * Last near or far value accepted by the sensor callback.
	 */
	private final AtomicBoolean mEnoughProximity = new AtomicBoolean();
	/**
	 * True while the screen is off because of proximity; compareAndSet on it makes turning off and
	 * restoring each run once.
	 */
	private final AtomicBoolean m_offScreen = new AtomicBoolean();
	/**
	 * Set when listening stops while near, so the sensor is unregistered on a later callback that
	 * reads far or fails the gate below.
	 */
	private boolean scheduleCancellationTask = false;
	private final Runnable offScreenRunnable = () -> onOffScreenDelayElapsed();
	private final ProximitySensor.OnSensorTriggeredListener mOnSensorTriggeredListener = new ProximitySensor.OnSensorTriggeredListener() {

		@Override
		public void onSensorTriggered(boolean enoughProximity) {
			final boolean faceEnough = mEnoughProximity.get();
			final boolean sameStatus = faceEnough == enoughProximity;
			if (App.getConfig().isDebug) {
				Log.e(TAG, "onSensorTriggered  = " + enoughProximity + " condition changes = " + !sameStatus);
			}
			// Readings are handled only when already near, or when the embedded audio output is in
			// use and the user's role is not PR_REMARK; otherwise a pending unregister runs at
			// once.
			if ((faceEnough || (useEmbeddedAudioDev() && !sayingReplica()))) {
				

				// A repeat of the same state is ignored, so the pending delay is not restarted.
				if (sameStatus) {
					return;
				}
				// Any earlier pending screen-off is dropped before the new state is stored.
				App.getHandler().removeCallbacks(offScreenRunnable);
				mEnoughProximity.set(enoughProximity);

				if (enoughProximity) {
					App.getHandler().postDelayed(offScreenRunnable, PROXIMITY_SENSOR_DELAY);
				} else {
					disableProximity();
				}

				if (scheduleCancellationTask) {

					if (!enoughProximity) {
						scheduleCancellationTask = false;
						unregisterProximitySensor();
					}
				}

			} else if (scheduleCancellationTask) {
				scheduleCancellationTask = false;
				unregisterProximitySensor();
			}

		}

	};

	private void onOffScreenDelayElapsed() {
		boolean faceEnough = mEnoughProximity.get();
		if (App.getConfig().isDebug) {
			Log.e(TAG, "offScreenRunnable faceEnough = " + faceEnough);
		}
		if (faceEnough) {
			// Only the first transition to off proceeds. With role PR_REMARK the flag and the
			// audio and video proximity are set, but SetProximity and offScreen are not called.
			if (m_offScreen.compareAndSet(false, true)) {
				hardwareSensorChanges(true);
				if (!sayingReplica()) {
					App.getManagers().getAppLogic().getJniManager().SetProximity(true);
					offScreen(true);
				}
			}
		}
	}

	/**
	 * Synchronized because it is reached both from the handler task and from public calls through
	 * disableProximity and listenProximity.
	 */
	private synchronized void offScreen(final boolean off) {

		final WindowSource windowSource = mWindowSource.get();
		// Without a registered WindowSource nothing changes.
		if (windowSource == null) {
			return;
		}
		final Window window = windowSource.getScreenWindow();
		final WindowManager.LayoutParams params = window.getAttributes();
		final View viewForLock = windowSource.getViewForLock();
		final View disappearView = windowSource.getViewForDisappeare();
		final View textView = windowSource.getTextView();
		final boolean  isAudioCall = windowSource.isAudioCall();
		Log.d(TAG,"Is audio Call " + isAudioCall);
		if (App.getConfig().isDebug) {
			Log.e(TAG, "offScreen off = " + off + " screenBrightness=" + params.screenBrightness + " decorView " + viewForLock);
		}
		if (off) {
			Log.d(TAG, "Need off screen");
			// Brightness 0 darkens the window; BRIGHTNESS_OVERRIDE_NONE in the other branch
			// returns control to the system setting.
			params.screenBrightness = 0;
			windowSource.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					viewForLock.setEnabled(false);
				}
			});

		} else {
			Log.d(TAG, "Need ON screen");
			params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			windowSource.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					viewForLock.setEnabled(true);
				}
			});

		}
		
		// Audio calls hold or release the PowerLock screen-off lock; other calls update view
		// visibility and push the edited params with setAttributes on the UI thread.
		if (isAudioCall) {
			useAudioModeLockIfNeed(off);
		} else {
			windowSource.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					changeViewVisibility(disappearView, off);
					changeViewVisibility(textView, off);
					window.setAttributes(params);
				}
			});
		}
	}
	
	private void useAudioModeLockIfNeed(boolean lock){
		if(lock){
			PowerLock.getInstance().acquireProximityScreenOffLock();
		} else {
			PowerLock.getInstance().releaseProximityScreenOffLock();
		}
	}

	private void changeViewVisibility(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}

	}
	
	/**
	 * True when the current device returned for argument 1 has an embedded output type; a null
	 * device gives false.
	 */
	private boolean useEmbeddedAudioDev(){
		final AudioDeviceDescriptor d = App.getManagers().getHardware().getAudio().getCurrentDevice(1);
		return d != null && AudioDeviceConstants.isEmbedded(d.getTypeOut().toInt());
	}

	/**
	 * Unregistering also restores the screen through offScreen(false).
	 */
	private void unregisterProximitySensor() {
		mProximitySensor.unregisterListener();
		offScreen(false);
	}

	private void hardwareSensorChanges(boolean faceEnough) {
		App.getManagers().getHardware().getAudio().setFaceProximity(faceEnough);
		App.getManagers().getHardware().getVideo().setFaceProximity(faceEnough);
	}
	
	/**
	 * Looks up the current login's participant info in the current conference and checks for the
	 * PR_REMARK role.
	 */
	private boolean sayingReplica(){
		
		return LibUtils.getInstance().getParticipantInfo(App.getManagers().getAppLogic().getJniManager().GetLogin(), LibUtils.getInstance().getConferenceSID()).getRole() == ParticipantRole.PR_REMARK;
	}

	public static ProximityScreenLockHelper getInstance() {

		return SingletonHolder.HOLDER_INSTANCE;
	}
	
	public void setWindowSource(WindowSource windowSource_) {
		this.mWindowSource.set(windowSource_);
	}
	
	public interface WindowSource {
		public View getViewForLock();
		public View getViewForDisappeare();
		public View getTextView();
		public Call getActivity();
		public Window getScreenWindow();
		public boolean isAudioCall();
	}

	public boolean isProximityNear() {
		
		return mEnoughProximity.get();
	}
	
	/**
	 * Cancels a pending screen-off and, if the screen was turned off by proximity, turns it back on.
	 */
	public void disableProximity(){
		
		App.getHandler().removeCallbacks(offScreenRunnable);
		// Restoration runs only if the screen was turned off, and at most once per screen-off.
		if (m_offScreen.compareAndSet(true, false)) {
			hardwareSensorChanges(false);
			offScreen(false);
			App.getManagers().getAppLogic().getJniManager().SetProximity(false);
			useAudioModeLockIfNeed(false);
		}
		
	}

	/**
	 * Starting resets the near flag and undoes any screen-off before registering, so the first
	 * near reading counts as a change; stopping while far unregisters at once.
	 */
	public void listenProximity(final boolean listen) {
		if (listen) {
			mEnoughProximity.set(false);
			disableProximity();
			mProximitySensor.registerListener(mOnSensorTriggeredListener);
		} else {
			if (mEnoughProximity.get()) {
				
				//stop listening sensor in callback after disable proximity
				scheduleCancellationTask = true;
			} else {
				unregisterProximitySensor();
			}
			
		}

	}

	/**
	 * The instance is created when this holder class is first initialized by getInstance.
	 */
	private static class SingletonHolder {
		/** Holds the singleton. */
		public static final ProximityScreenLockHelper HOLDER_INSTANCE = new ProximityScreenLockHelper();
	}

}
