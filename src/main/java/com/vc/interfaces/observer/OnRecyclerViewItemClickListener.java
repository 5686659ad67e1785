/*
 * Item click callbacks that pass the item's view, adapter position and id.
 */
package com.vc.interfaces.observer;

import android.view.View;

/**
 * Clicks on the items of a RecyclerView.
 */
public interface OnRecyclerViewItemClickListener {

    /**
     * Returns whether the long click was consumed.
     */
    boolean onItemLongClicked(View view, int position, long id);

    void onItemClicked(View view, int position, long id);
}
