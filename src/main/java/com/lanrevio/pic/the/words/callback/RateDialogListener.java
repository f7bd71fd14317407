/*
 * The two answers a rate dialog reports: rate now, or never ask again.
 */
package com.lanrevio.pic.the.words.callback;

public interface RateDialogListener
{
    void onRateApp();

    void onNeverRateApp();
}
