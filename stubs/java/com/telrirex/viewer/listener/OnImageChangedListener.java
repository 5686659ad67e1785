// Stand-in for the image viewer library's listener (not served by a registry), with only the member
// its peers implement.
package com.telrirex.viewer.listener;

import android.widget.ImageView;

/**
 * Called when the viewer shows another image: its position and view.
 */
public interface OnImageChangedListener {
	void onImageSelected (int position, ImageView view);
}
