/*
 * Implements ViewHelper for the oldest API levels, where a view's display can only be found
 * through the window service of its context.
 */
package com.vc.gui.logic.view;

import android.content.Context;
import android.graphics.Paint;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * For API levels below 11: the default display comes from WindowManager, and views have no layer
 * types yet, so setLayerType does nothing.
 */
public class ViewCompat1 extends ViewHelper {

	@Override
	public Display getDisplay(final View view) {
		// Every view gets the default display, whichever window it is attached to.
		return ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	}

	@Override
	public void setLayerType(final View view, final int layerType, final Paint paint) {
	}

}
