/*
 * Mutable EventBus payload carrying a camera count, a camera id and an error flag, filled through
 * setters; they stay 0, 0 and false until set.
 */
package com.vc.intent;

public class EventCameraCountChanged {

	private int mCameraCount;
	private int mCameraId;
	private boolean mError;

	public int getCameraCount() {
		return mCameraCount;
	}

	public int getCameraId() {
		return mCameraId;
	}

	public boolean isError() {
		return mError;
	}

	public void setCameraCount(int cameraCount) {
		this.mCameraCount = cameraCount;
	}

	public void setCameraId(int cameraId) {
		this.mCameraId = cameraId;
	}

	public void setError(boolean error) {
		this.mError = error;
	}

}
