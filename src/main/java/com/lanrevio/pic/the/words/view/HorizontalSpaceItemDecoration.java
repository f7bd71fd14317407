/*
 * Puts a fixed horizontal gap after every item of a RecyclerView by setting the right offset of
 * each item.
 */
package com.lanrevio.pic.the.words.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds the same horizontal gap on the right of every item.
 */
public class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorizontalSpace;

    public HorizontalSpaceItemDecoration(int horizontalSpace) {
        mHorizontalSpace = horizontalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Applies to the last item too. The other sides stay as RecyclerView passes them, which is
        // zero.
        outRect.right = mHorizontalSpace;
    }
}
