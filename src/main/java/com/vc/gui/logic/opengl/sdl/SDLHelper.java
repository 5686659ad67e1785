/*
 * Routes integer commands from callers onto a single Android Handler and forwards surface and
 * pause calls to the SDLJniHelper singleton. Each sendMessage overload puts the command in
 * Message.arg1 and the payload in Message.obj. handleMessage later maps arg1 to an SDLCommand and
 * runs the matching camera, audio, hang-up, resource-loading or event-bus action on the handler's
 * looper thread. Command numbers missing from the enum, and enum values without a case, end in
 * onUnhandledMessage. All state lives in static fields, so the public methods are static and the
 * singleton instance carries none.
 */
package com.vc.gui.logic.opengl.sdl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.TextResource;
import com.vc.data.struct.SurfaceParams;
import com.vc.gui.logic.ImageLoadHelper;
import com.vc.gui.logic.TextLoadHelper;
import com.vc.intent.JNICallback;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.convention.JniMethodConvention;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicReference;

public class SDLHelper {
    private static final boolean PRINT_LOG = false;
    private static final boolean RUN_SDL_COMMANDS_IN_UI_THREAD = true;

    private static final String HANGUP_DIALOG_TAG = "HANGUP_DIALOG_FRAGMENT";
    /**
     * Offset for app-defined commands: 0x8000 is 32768, so SDL_UPDATE is 32771 and
     * CMD_MUTE_AUDIO_CAPTURER is 32784.
     */
    private static final int COMMAND_USER = 0x8000;
    private final static String TAG = "SDLHelper";
    private static final AtomicReference<Thread> mSDLThread = new AtomicReference<>(null);

    /**
     * Built with the no-argument Handler constructor when SDLHelper is first initialized, so it
     * binds to the Looper of that thread, which must have one, and every command is handled there.
     */
    private static final SDLCommandHandler sCommandHandler = new SDLCommandHandler();

    private SDLHelper() {
    }

    /**
     * The holder class defers creation to the first call, under the JVM's class-initialization
     * lock; the static methods here never need the instance.
     */
    public static SDLHelper getInstance() {
        // HOLDER
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static void onGoogleCastApplied(boolean tempEnabled) {
        EventBus.getDefault().post(new JNICallback.GoogleCastEvent(tempEnabled));
    }

    private static void onScreenSharingApplied(boolean isEnabled) {
        EventBus.getDefault().post(new JNICallback.ScreenSharingEvent(isEnabled));
    }

    /**
     * There is no int overload of sendCommand, so param is autoboxed to an Integer and stored in
     * Message.obj while arg1 carries the command. The result is Handler.sendMessage's, which is
     * false when the looper is exiting.
     */
    public static boolean sendMessage(int command, int param) {
        return sCommandHandler.sendCommand(command, param);
    }

    public static boolean sendMessage(int command, Object data) {
        return sCommandHandler.sendCommand(command, data);
    }

    public static boolean sendMessage(SDLCommand what, int param) {
        return sCommandHandler.sendCommand(what.toInt(), param);
    }

    public static boolean sendMessage(SDLCommand what, Object data) {
        return sCommandHandler.sendCommand(what.toInt(), data);
    }

    /**
     * These surface and lifecycle calls go through SDLJniHelper.getInstance(), so the first of
     * them triggers its native SDL_Native_Init.
     */
    public static void SDLPause() {
        SDLJniHelper.getInstance().SDLPause();
    }

    public static void SDLResume() {
        SDLJniHelper.getInstance().SDLResume();
    }

    public static void clearGlSurface() {
        SDLJniHelper.getInstance().clearGlSurface();
    }

    public static void setGlSurface(SurfaceView surface) {
        SDLJniHelper.getInstance().setGlSurface(surface);
    }

    public static void setSurfaceParams(SurfaceParams params) {
        SDLJniHelper.getInstance().setSurfaceParams(params);
    }

    public static void surfaceDestroyed() {
        SDLJniHelper.getInstance().surfaceDestroyed();
    }

    public enum SDLCommand {
        //SDL
        COMMAND_CHANGE_TITLE(1),
        COMMAND_UNUSED(2),
        COMMAND_TEXTEDIT_HIDE(3),

        SDL_UPDATE(COMMAND_USER + 3),

        SDL_LOAD_RESOURCES(COMMAND_USER + 5),
        CMD_CAMERA_SWITCH(COMMAND_USER + 7),
        CMD_CAMERA_FLASH_ON(COMMAND_USER + 8),
        CMD_CONFERENCE_HANGUP(COMMAND_USER + 9),
        CMD_CAMERA_FLASH_OFF(COMMAND_USER + 10),
        CMD_OPEN_CHAT(COMMAND_USER + 11),
        CMD_CAMERA_SWITCH_PAUSE(COMMAND_USER + 12),
        SWITCH_TO_NEXT_AUDIO(COMMAND_USER + 13),
        CMD_SCREEN_SHARE(COMMAND_USER + 14),
        CMD_MIRACAST(COMMAND_USER + 15),
        CMD_MUTE_AUDIO_CAPTURER(COMMAND_USER + 16);
        private int value;

        private SDLCommand(int value) {
            this.value = value;
        }

        /**
         * Linear scan over a fresh copy of values(); an unknown number such as 5 returns
         * COMMAND_UNUSED, which has no case in handleMessage and so reaches onUnhandledMessage.
         */
        public static SDLCommand getType(int value) {
            final SDLCommand[] values = SDLCommand.values();
            for (SDLCommand command : values) {
                if (command.toInt() == value) {
                    return command;
                }
            }
            return COMMAND_UNUSED;
        }

        public int toInt() {
            return value;
        }
    }

    //SDL handler
    private static class SDLCommandHandler extends Handler {
        private static final String TAG = SDLCommandHandler.class.getSimpleName();
        private final ImageLoadHelper mImageLoadHelper = new ImageLoadHelper();
        private final TextLoadHelper mTextLoadHelper = new TextLoadHelper();

        public SDLCommandHandler() {
        }

        public SDLCommandHandler(Looper looper) {
            super(looper);
        }

        private IAudioManager getAudio() {
            return App.getManagers().getHardware().getAudio();
        }

        private ICameraManager getCameraManager() {
            return getVideo().getCameraManager();
        }

        private JniMethodConvention getJniManager() {
            return App.getManagers().getAppLogic().getJniManager();
        }

        private IVideoManager getVideo() {
            return App.getManagers().getHardware().getVideo();
        }

        /**
         * Toggles the recorder mute by reading the current state with getMuteState(false) and
         * passing its negation.
         */
        private void muteAudioCapturer() {
            getAudio().muteRecorder(!getAudio().getMuteState(false));
        }

        private void switchAudio() {
            getAudio().switchAudioOut(-1);
        }

        private void switchCamera() {
            getVideo().switchCamera();
        }

        /**
         * In the foreground, starts or stops the camera according to the opposite of
         * isCameraEnabled(). In the background no camera command is sent, but the delayed step
         * below still flips the stored state.
         */
        private void switchCameraEnable() {

            if (App.isAppForeground()) {
                final boolean enableCamera = !getVideo().isCameraEnabled();
                if (enableCamera) {
                    getCameraManager().onBackForeground();
                } else {
                    getCameraManager().commandStopCamera();
                }
            }

            // Reads isCameraEnabled() again when it runs, 250 ms later on App's handler, and
            // stores its negation through setCameraState.
            App.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final boolean newState = !getVideo().isCameraEnabled();
                    getVideo().setCameraState(newState, true);
                }
            }, 250);
        }

        private void switchCameraFlash(final boolean enable) {
            getCameraManager().commandSetFlashlightMode(enable);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Dispatches only on arg1; msg.obj is read only in the default branch, so payloads
            // sent with the listed commands are ignored.
            switch (SDLCommand.getType(msg.arg1)) {
                // Pushes every TextResource and then every ImageResource value to native code.
                case SDL_LOAD_RESOURCES: {
                    mTextLoadHelper.loadResToJni(TextResource.values());
                    mImageLoadHelper.loadResToJni(ImageResource.values());

                    break;
                }
                case CMD_CONFERENCE_HANGUP: {
                    getJniManager().HangupStack(true);
                    break;
                }

                case CMD_CAMERA_SWITCH: {
                    switchCamera();
                    break;
                }
                case CMD_CAMERA_FLASH_ON: {
                    switchCameraFlash(true);
                    break;
                }
                case CMD_CAMERA_FLASH_OFF:
                    switchCameraFlash(false);
                    break;
                case CMD_OPEN_CHAT: {

                    break;
                }
                case CMD_CAMERA_SWITCH_PAUSE: {
                    switchCameraEnable();
                    break;
                }
                case SWITCH_TO_NEXT_AUDIO: {
                    switchAudio();
                    break;
                }
                case CMD_SCREEN_SHARE: {
                    onScreenSharingApplied(true);
                    break;
                }
                case CMD_MIRACAST: {
                    onGoogleCastApplied(true);
                    break;
                }
                case CMD_MUTE_AUDIO_CAPTURER: {
                    muteAudioCapturer();
                    break;
                }
                // Reached by COMMAND_CHANGE_TITLE, COMMAND_UNUSED, COMMAND_TEXTEDIT_HIDE,
                // SDL_UPDATE and any unknown number; the boolean that onUnhandledMessage returns
                // is discarded.
                default: {
                    onUnhandledMessage(msg.arg1, msg.obj);
                    break;
                }
            }
        }

        /**
         * Override this in a subclass for actual handling of unknown commands
         */
        protected boolean onUnhandledMessage(int command, Object param) {
            return false;
        }

        /**
         * obtainMessage takes a pooled Message targeted at this handler, and it is queued and
         * handled later, so the return value reports only whether it was enqueued.
         */
        protected boolean sendCommand(int command, Object data) {
            final Message msg = obtainMessage();
            msg.arg1 = command;
            msg.obj = data;

            return sendMessage(msg);
        }
    }

    private static class SingletonHolder {
        public static final SDLHelper HOLDER_INSTANCE = new SDLHelper();
    }
}
