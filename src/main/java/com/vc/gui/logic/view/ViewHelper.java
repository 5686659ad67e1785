/*
 * Picks a per-API implementation for reading a view's display and setting its layer type, and
 * builds a dpi lookup on top of it.
 */
package com.vc.gui.logic.view;

import android.graphics.Paint;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.vc.data.enums.LayerType;

public abstract class ViewHelper {
	/**
	 * Refilled on each getDpi call, so concurrent calls on one instance share this buffer.
	 */
	private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();

	/**
	 * Returns a new object on each call: ViewCompat1 below API 11, ViewCompat11 up to 16, and
	 * ViewCompat17 from 17.
	 */
	public static ViewHelper getInstance() {
		final int sdkInt = Build.VERSION.SDK_INT;

		ViewHelper result;
		if (sdkInt < Build.VERSION_CODES.HONEYCOMB) {
			result = new ViewCompat1();
		} else if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = new ViewCompat11();
		} else {
			result = new ViewCompat17();
		}

		return result;
	}

	public abstract Display getDisplay(View view);

	/**
	 * Returns the density dpi of the display the view is shown on.
	 */
	public int getDpi(final View view) {
		final Display display = getDisplay(view);
		if (display == null) {
			return view.getResources().getDisplayMetrics().densityDpi;
		}
		//fill the display metrics for the current display
		display.getMetrics(mDisplayMetrics);

		return mDisplayMetrics.densityDpi;
	}

	public abstract void setLayerType(View view, int layerType, Paint paint);

	/**
	 * Maps the enum to its id and passes no Paint.
	 */
	public void setLayerType(final View view, final LayerType layerType) {
		setLayerType(view, layerType.getId(), null);
	}
}
