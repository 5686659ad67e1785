/*
 * Mutable cell in the frame pool. One write overload fills metadata for Camera API 1 byte buffers
 * and the other stores a camera2 Image; neither clears the fields the other set.
 */
package com.vc.hwlib.video;

import android.media.Image;

class Frame {
    int mWidth;
    int mHeight;
    int format;
    int degree;
    Image image;
    byte[] cameraData;
    int cameraFacing;

    public void write(int width, int height, int format, int degree, final int cameraFacing){
        mWidth = width;
        mHeight = height;
        this.format = format;
        this.degree = degree;
        this.cameraFacing = cameraFacing;
    }

    public void write(Image image, int degree, final int cameraFacing){
        this.image = image;
        this.degree = degree;
        this.cameraFacing = cameraFacing;
    }
}
