/*
 * Receives Camera API 1 preview frames and feeds them to CameraFrameHandler, with four buffers
 * cycling between the camera and the handler. initCameraBuffer gives the camera its first buffer.
 * Each onPreviewFrame then tags the cell handed out last with size, format, angle and facing,
 * queues it for the listener, and gives the camera a fresh free cell. Camera-server errors and
 * EventHandleInvalidParams events reset the shared parameters to INVALID and ask the camera
 * manager to prepare the camera again.
 */
package com.vc.hwlib.video;

import android.hardware.Camera;

import com.vc.app.App;
import com.vc.intent.EventHandleInvalidParams;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CameraPreviewCallback implements Camera.PreviewCallback, Camera.ErrorCallback  {

    private static final String TAG = CameraPreviewCallback.class.getSimpleName();

    private static final boolean PRINT_LOG = false;
    private static final int CAMERA1_IMAGE_COUNT = 4;

    private CameraFrameHandler cameraFrameHandler = CameraFrameHandler.getInstance();
    private final AtomicReference<CameraPreviewParameters> mCameraPreviewParameters;
    private final AtomicInteger mDisplayOrientation;
    // 555 means no angle was set by the user
    private int customTurnAngle = 555, currentFrameIndex = -1;
    private onWriteFrameListener onWriteFrameListener;


    public CameraPreviewCallback(AtomicReference<CameraPreviewParameters> cameraPreviewParameters,
                                 AtomicInteger displayOrientation){
        this.mCameraPreviewParameters = cameraPreviewParameters;
        this.mDisplayOrientation = displayOrientation;
        // This registration needs a matching unregisterCallbacks call, otherwise EventBus keeps
        // this object reachable.
        EventBus.getDefault().register(this);
    }

    void setOnWriteFrameListener(onWriteFrameListener listener){
        onWriteFrameListener = listener ;
    }

    void initCameraBuffer(final Camera camera){

        int frameIndex = cameraFrameHandler.getFreeCellIndex();
        if (frameIndex == -1)
           return;
        Frame frame = cameraFrameHandler.getFrameByIndex(frameIndex);
        if (frame != null) {
            camera.addCallbackBuffer(frame.cameraData);
            currentFrameIndex = frameIndex;
        }
    }

    void execute(){
        cameraFrameHandler.execute(1, CAMERA1_IMAGE_COUNT);
    }

    void clearQueue(){
        cameraFrameHandler.clearQueue();
    }

    public void onAngleHasBeenChangedByUser(final int angle) {
        customTurnAngle = angle;
    }
    @Override
    public void onPreviewFrame(byte[] data, final Camera camera) {
        final CameraPreviewParameters previewParameters = mCameraPreviewParameters.get();
        if (previewParameters == null || !previewParameters.isValid()) {
            camera.addCallbackBuffer(data);
            return;
        }
        final int avcIndex = cameraFrameHandler.getFreeCellIndex();
        if (avcIndex < 0) {
            camera.addCallbackBuffer(data);
            return;
        }

        int angle = mDisplayOrientation.get();
        // With the default angle, front-camera orientations of 90 and 270 are swapped, so a
        // display orientation of 90 becomes 270, while 0 and 180 pass unchanged. A user-set angle
        // overrides both.
        if (customTurnAngle == 555) {
            if (App.getManagers().getHardware().getVideo().getCameraManager().isFrontCameraRun()) {
                if (angle == 90) angle = 270;
                else if (angle == 270) angle = 90;
            }
        } else {
            angle = customTurnAngle;
        }
        if (currentFrameIndex != -1){
            cameraFrameHandler.writeFrame(currentFrameIndex, previewParameters.cameraImageSize.width,
                    previewParameters.cameraImageSize.height, previewParameters.cameraImageFormat, angle, previewParameters.facing);
        }
        // The filled cell goes to the executor, and the free cell's buffer goes to the camera and
        // becomes current, so the next callback tags that cell.
        onWriteFrameListener.onFrameAvailable(currentFrameIndex);
        camera.addCallbackBuffer(cameraFrameHandler.getFrameByIndex(avcIndex).cameraData);
        currentFrameIndex = avcIndex;
    }

    @Override
    public void onError(final int error, final Camera camera) {
        // Only a dead camera server triggers recovery; other error codes are ignored.
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            mCameraPreviewParameters.set(CameraPreviewParameters.INVALID);
            App.getManagers().getHardware().getVideo().getCameraManager().commandPrepareCamera();
        }
    }

    /**
     * EventBus calls this on the main thread after the API 1 executor reports a failed native
     * send.
     */
    public void onEventMainThread(final EventHandleInvalidParams eventHandleInvalidParams) {
        handleInvalidParametersState();
    }

    private void handleInvalidParametersState(){
        mCameraPreviewParameters.set(CameraPreviewParameters.INVALID);
        App.getManagers().getHardware().getVideo().getCameraManager().commandPrepareCamera();
    }

    void unregisterCallbacks(){
        EventBus.getDefault().unregister(this);
    }

    interface onWriteFrameListener{
        void onFrameAvailable(int index);
    }

}
