// Stand-in for the grid library's AutoGridView (not served by a registry; the project keeps
// only its AutoGridConfig and BuildConfig), with only the nested listener its peer implements.
package com.telrirex.grid;

import android.view.View;

/**
 * The auto grid view.
 */
public class AutoGridView {

	/**
	 * Called when a grid item is clicked: its position and view.
	 */
	public interface OnItemClickListener {
		void onItemClick (int position, View view);
	}
}
