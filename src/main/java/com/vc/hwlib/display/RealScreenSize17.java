/*
 * Reads the full default display size in pixels with Display.getRealSize, available from API 17.
 */
package com.vc.hwlib.display;

import android.annotation.TargetApi;
import android.graphics.Point;

@TargetApi(17)
public class RealScreenSize17 implements DeviceScreenInfo.RealScreenSize {

	@Override
	public Point getRealSize() {

		final Point size = new Point();
		DeviceScreenInfo.getDefaultDisplay().getRealSize(size);

		return size;
	}

}
