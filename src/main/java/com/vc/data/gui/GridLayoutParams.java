/*
 * Immutable bundle of the grid's column layout, container align rule and margins, read as one
 * value when placing the user grid.
 */
package com.vc.data.gui;

/**
 * Placement of the conference user grid: the layout (column count), the RelativeLayout rule that
 * aligns its container and the container's margins.
 */
public class GridLayoutParams {
    public final int layout;
    public final int alignRule;
    public final Margin layoutMargin;

    public GridLayoutParams(int layout, int alignRule, Margin layoutMargin) {
        this.layout = layout;
        this.alignRule = alignRule;
        this.layoutMargin = layoutMargin;
    }
}
