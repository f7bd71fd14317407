/*
 * Passes the host the computed duration of a list's smooth scroll.
 */
package com.lanrevio.pic.the.words.callback;

public interface RecyclerViewListener
{
    void onSmoothScrollingDurationCalculated(int duration);
}
