/*
 * Handles remote control commands that a peer sends during a call. Each handler logs the sender id
 * decoded from UTF-8 and then acts locally. The camera flash command goes to the SDL helper,
 * expert mode and target display vibrate and post an EventBus event, and rotation only posts an
 * event. The sender id is used for logging alone.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.vc.app.App;
import com.vc.gui.logic.opengl.sdl.SDLHelper;
import com.vc.intent.EventCentrateImage;
import com.vc.intent.EventExpertMode;
import com.vc.intent.EventRotateDevice;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.ICommandCallback;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

public class CommandCallback extends ContextWrapper implements ICommandCallback, IClassRegisterTag {

    private static final String TAG = CommandCallback.class.getSimpleName();

    public CommandCallback(Context base) {
        super(base);
    }

    @Override
    public void OnCommandCameraFlash(byte[] peerID, boolean enable) {
        Log.d(TAG, "OnCommandCameraFlash From peerId " + FormatHelper.fromUTF8(peerID) + " Flash " + enable);
        // enable picks the flash-on or the flash-off command; the second argument is always 0.
        SDLHelper.sendMessage(enable ? SDLHelper.SDLCommand.CMD_CAMERA_FLASH_ON : SDLHelper.SDLCommand.CMD_CAMERA_FLASH_OFF, 0);
    }

    @Override
    public void OnCommandExpertMode(byte[] peerID, boolean enable) {
        Log.d(TAG, "OnCommandExpertMode From peerId " + FormatHelper.fromUTF8(peerID) + " Enable " + enable);
        // The vibration type follows enable, and the vibration starts before the expert mode event
        // is posted to subscribers.
        App.getManagers().getHardware().getVibrationManager().vibrate(enable ? IVibrationManager.VibrationType.EXPERT_MODE_ON
                : IVibrationManager.VibrationType.EXPERT_MODE_OFF);
        EventBus.getDefault().post(new EventExpertMode(enable));
    }

    @Override
    public void OnCommandRotate(byte[] peerID, int angle) {
        Log.d(TAG, "OnCommandRotate From peerId " + FormatHelper.fromUTF8(peerID) + " Angle " + angle);
        // The angle is passed to the event as received, with no range check.
        EventBus.getDefault().post(new EventRotateDevice(angle));
    }

    @Override
    public void OnCommandShowTarget(byte[] peerID, int x, int y) {
        Log.d(TAG, "OnCommandShowTarget From peerId " + FormatHelper.fromUTF8(peerID) + " Target [x=" + x + " y=" + y);
        App.getManagers().getHardware().getVibrationManager().vibrate(IVibrationManager.VibrationType.CENTRATE_MODE);
        // Target coordinates are passed to the event as received, with no scaling, after the
        // centering vibration.
        EventBus.getDefault().post(new EventCentrateImage(x, y));
    }

    @Override
    public String getTag() {
        return "com.trueconf.videochat.VSJActivityCommandHelper";
    }

}
