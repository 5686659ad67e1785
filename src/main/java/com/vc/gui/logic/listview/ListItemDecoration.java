/*
 * Draws a divider below each visible child of a RecyclerView, spanning the parent's width minus
 * its side padding. After notDrawAfterFirst is called, the first visible child gets no divider.
 */
package com.vc.gui.logic.listview;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ListItemDecoration extends RecyclerView.ItemDecoration {
  private Drawable mDivider;
  private boolean notDrawAfterFirst = false;

  public ListItemDecoration(Drawable divider) {
    mDivider = divider;
  }

  public void notDrawAfterFirst() {
    this.notDrawAfterFirst = true;
  }

  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    int left = parent.getPaddingLeft();
    int right = parent.getWidth() - parent.getPaddingRight();

    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      // i counts visible children, not adapter positions, so after scrolling the skipped child is
      // whichever one is on top.
      if (notDrawAfterFirst && i == 0) {
        continue;
      }

      View child = parent.getChildAt(i);
      ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

      // For example, a child bottom of 120, a bottom margin of 4 and an intrinsic height of 2 give
      // a divider from 124 to 126.
      int top = child.getBottom() + params.bottomMargin;
      int bottom = top + mDivider.getIntrinsicHeight();

      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }
}
