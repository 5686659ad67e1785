/*
 * Carries a target point as two ints fixed at construction.
 */
package com.vc.intent;

/**
 * Posted when a peer asks to centre the image on the target point x, y.
 */
public class EventCentrateImage {

	private int mX;
	private int mY;

	public EventCentrateImage(int x, int y) {
		mX = x;
		mY = y;
	}

}
