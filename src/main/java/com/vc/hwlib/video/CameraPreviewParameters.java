/*
 * Immutable description of one camera preview configuration, with a shared INVALID instance that
 * marks the absence of a usable preview.
 */
package com.vc.hwlib.video;

import android.graphics.ImageFormat;

public class CameraPreviewParameters {
    private static final String TAG = CameraPreviewParameters.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    public static final CameraPreviewParameters INVALID = new CameraPreviewParameters();

    public final VideoSize cameraImageSize;
    public final int cameraImageFormat;
    public final int facing;
    public final int cameraBufferSize;

    private  CameraPreviewParameters(){
        this.cameraImageSize = VideoSize.INVALID_SIZE;
        this.cameraImageFormat = ImageFormat.UNKNOWN;
        this.facing = 0;
        this.cameraBufferSize = 0;
    }

    /**
     * facing is 1 for the front camera and 0 otherwise. The buffer size is width times height
     * times bits per pixel divided by 8; for example, 640 by 480 NV21 at 12 bits gives 460800
     * bytes. It stays 0 if the size or the format is unusable.
     */
    public CameraPreviewParameters(final VideoSize cameraImageSize, final int cameraImageFormat, boolean isFrontCamera){
        this.cameraImageSize = cameraImageSize;
        this.cameraImageFormat = cameraImageFormat;
        this.facing = isFrontCamera  ? 1 : 0;
        final int bits_per_pixel = ImageFormat.getBitsPerPixel(cameraImageFormat);
        int cameraBufferSize = 0;
        if (cameraImageSize.isValidSize() && cameraImageFormat != 0 && bits_per_pixel > 0){
            cameraBufferSize = cameraImageSize.width * cameraImageSize.height * bits_per_pixel /8;
        }
        this.cameraBufferSize = cameraBufferSize;
    }

    /**
     * Returns null when the computed size is 0, so callers must check the result.
     */
    public byte[] allocateCameraFrameBuffer(){
        if (cameraBufferSize > 0){
            return new byte[cameraBufferSize];
        }
        return null;
    }

    public boolean isValid(){
        // INVALID fails this check because its format is ImageFormat.UNKNOWN, which is 0.
        return cameraImageSize != null && cameraImageFormat > 0;
    }

    @Override
    public String toString() {
        return "CameraPreviewParameters " +
                "[" +
                    "format=" + cameraImageFormat +
                    ", previewSize=" + cameraImageSize +
                "]";
    }
}
