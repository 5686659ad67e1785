// Stand-in for the image viewer library's image loader (not served by a registry), with only the
// member its peer (velvelio/GlideImageLoader) implements.
package com.telrirex.viewer.factory;

import android.widget.ImageView;

/**
 * Shows the source of the image at a position in the given view.
 */
public interface ImageLoader {
	void displayImage (int position, Object src, ImageView view);
}
