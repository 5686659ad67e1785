// Stand-in for the image viewer library's listener (not served by a registry), with only the
// members its peer implements; the ints are passed on as the viewer gives them.
package com.telrirex.viewer.listener;

import android.widget.ImageView;

/**
 * Watch states of the viewer: start, dragging, reset and end.
 */
public interface OnWatchStatusListener {
	void onWatchDragging (ImageView view);
	void onWatchEnd (int p0);
	void onWatchReset (int p0, ImageView view);
	void onWatchStart (int p0, int p1, ImageView view);
}
