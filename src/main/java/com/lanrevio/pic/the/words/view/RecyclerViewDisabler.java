/*
 * Blocks all touch input to a RecyclerView. The caller adds it to disable the list and removes it
 * to enable the list again.
 */
package com.lanrevio.pic.the.words.view;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * While added to a RecyclerView, swallows every touch so the list can neither scroll nor be
 * clicked.
 */
public class RecyclerViewDisabler implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning true routes every event to onTouchEvent, which does nothing with it, so no
        // child view ever receives the event.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
