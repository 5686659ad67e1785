/*
 * Four camera preview layouts, three of them full-screen variants.
 */
package com.vc.data.enums;

/**
 * FULL_SCREEN, TOP_BACK and TOP_FRONT show the camera picture full screen; DEFAULT is windowed.
 */
public enum CameraPreviewState {
	DEFAULT,
	FULL_SCREEN,
	TOP_BACK,
	TOP_FRONT
}
