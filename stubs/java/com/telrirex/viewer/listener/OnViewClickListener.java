// Stand-in for the image viewer library's listener (not served by a registry), with only the member
// its peer implements.
package com.telrirex.viewer.listener;

import android.view.View;

/**
 * Called on a click in the viewer: position, view and touch point; true when handled.
 */
public interface OnViewClickListener {
	boolean onViewClick (int position, View view, float x, float y);
}
