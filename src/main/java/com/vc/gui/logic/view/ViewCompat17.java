/*
 * View helper for API 17 and up that uses the view's own display, which is null while the view is
 * detached, so ViewHelper.getDpi then falls back to resource metrics.
 */
package com.vc.gui.logic.view;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;

@TargetApi(17)
public class ViewCompat17 extends ViewHelper {

	@Override
	public Display getDisplay(final View view) {
		return view.getDisplay();
	}

	@TargetApi(11)
	@Override
	public void setLayerType(final View view, final int layerType, final Paint paint) {
		view.setLayerType(layerType, paint);
	}
}
