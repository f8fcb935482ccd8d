// Small stand-in written for this project for the unavailable com.xiaofeng FlowLayoutManager library; it has only what ListFragment needs.
package com.xiaofeng.flowlayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and starts a new row when the next child does not fit the
 * width. All children are laid out at once (the filter list holds only a few chips), and vertical
 * scrolling just offsets them, clamped to the content.
 * setAutoMeasureEnabled is inherited from RecyclerView.LayoutManager. With it on, RecyclerView
 * measures itself by calling onLayoutChildren, so the layout only uses getWidth()/getWidthMode().
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /** How far the content is scrolled up, in pixels. */
    private int scrollOffset = 0;
    /** Height of all rows plus the vertical padding, from the last layout. */
    private int contentHeight = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int left = getPaddingLeft();
        // Without a width limit (unspecified measure) everything goes into one row.
        int right = getWidthMode() == View.MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : getWidth() - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // A child wider than the whole row still gets a row of its own.
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        // Keep the previous scroll position where the new content still allows it.
        scrollOffset = clamp(scrollOffset);
        offsetChildrenVertical(-scrollOffset);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int offset = clamp(scrollOffset + dy);
        int consumed = offset - scrollOffset;
        scrollOffset = offset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    /** Limits an offset to the content; a measure with unspecified height allows no scrolling. */
    private int clamp(int offset) {
        int max = getHeightMode() == View.MeasureSpec.UNSPECIFIED
                ? 0 : Math.max(0, contentHeight - getHeight());
        return Math.max(0, Math.min(offset, max));
    }
}
