/*
 * Linear layout manager whose smooth scrolls end with the target view centered horizontally, and
 * which reports each scroll's expected duration to the RecyclerViewListener its context must
 * implement. Each smoothScrollToPosition call builds a fresh scroller. Once the target is laid
 * out, onTargetFound widens the library's make-visible offset by the centering gap and computes
 * times from the scroller's speed. It then notifies the listener if it is still reachable and
 * applies the final decelerated scroll.
 */
package com.lanrevio.pic.the.words.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanrevio.pic.the.words.callback.RecyclerViewListener;

import java.lang.ref.WeakReference;

public class LayoutManagerCustom extends LinearLayoutManager {

    private Context mContext;
    /**
     * Weak, so this manager does not keep the context alive; checkListener must pass before each
     * use.
     */
    private WeakReference<RecyclerViewListener> mRecyclerViewListenerWeakRef;

    public LayoutManagerCustom(Context context) {
        super(context);

        mContext = context;

        // A context that is not a RecyclerViewListener fails here and is rethrown with a readable
        // message.
        try {
            mRecyclerViewListenerWeakRef = new WeakReference<>((RecyclerViewListener) context);

        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement RecyclerViewListener");
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {


        final LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {

            private static final float MILLISECONDS_PER_INCH = 50f;

            // Compute the vector for scrolling to the given position
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return LayoutManagerCustom.this.computeScrollVectorForPosition(targetPosition);
            }

            // Set the millisecondes per pixel
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {

                // 50 ms per inch divided by the dpi gives ms per pixel: at 420 dpi that is about
                // 0.119, so linear scrolling over 1000 px takes roughly 119 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }

            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {

                // Null once the scroller has no RecyclerView; nothing is scrolled then.
                if (getLayoutManager() == null) {
                    return;
                }


                int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());
                int dy = calculateDyToMakeVisible(targetView, getVerticalSnapPreference());

                // Offset that brings the target view to the center of the layout
                int diffXParentChild = (LayoutManagerCustom.this.getWidth() / 2) - (targetView.getWidth() / 2);

                if (dx > 0) {
                    dx = dx - getLayoutManager().getLeftDecorationWidth(targetView) + diffXParentChild;
                } else if (dx < 0) {
                    // A target past the end gets a more negative offset, larger by the centering
                    // gap. With width 1080, target width 200 (gap 440), dx -300 and no decoration,
                    // dx becomes -740 and the target ends at 440 to 640.
                    dx = dx + getLayoutManager().getRightDecorationWidth(targetView) - diffXParentChild;
                } else {
                    // A target already fully in view is not recentered; only the right decoration
                    // width is added.
                    dx += getLayoutManager().getRightDecorationWidth(targetView);
                }

                if (dy > 0) {
                    dy -= getLayoutManager().getTopDecorationHeight(targetView);
                } else {
                    dy += getLayoutManager().getBottomDecorationHeight(targetView);
                }

                // Only the deceleration time drives the final action, while the listener receives
                // it plus the linear scrolling time for the same distance.
                int distance = (int)Math.sqrt(dx * dx + dy * dy);
                int time = calculateTimeForDeceleration(distance);

                // Report the total duration (deceleration + scrolling) to the listener
                if (checkListener()) {

                    mRecyclerViewListenerWeakRef.get().onSmoothScrollingDurationCalculated(time + calculateTimeForScrolling(distance));
                }

                // Action.update takes the scroll amount, which is the negated offset; with zero
                // time no final scroll is set.
                if (time > 0) {
                    action.update(-dx, -dy, time, mDecelerateInterpolator);
                }
            }
        };

        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private boolean checkListener() {

        return mRecyclerViewListenerWeakRef != null && mRecyclerViewListenerWeakRef.get() != null;
    }

}
