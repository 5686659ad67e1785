/*
 * View helper for API 11 to 16 that takes the display from the WindowManager's default display and
 * sets layer types directly on the view.
 */
package com.vc.gui.logic.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

@TargetApi(11)
public class ViewCompat11 extends ViewHelper {

	@Override
	public Display getDisplay(final View view) {
		return ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	@TargetApi(11)
	@Override
	public void setLayerType(final View view, final int layerType, final Paint paint) {
		view.setLayerType(layerType, paint);
	}

}
