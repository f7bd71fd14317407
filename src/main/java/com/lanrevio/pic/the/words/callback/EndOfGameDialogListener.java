/*
 * Lets the end-of-game dialog tell its host that it was closed.
 */
package com.lanrevio.pic.the.words.callback;

public interface EndOfGameDialogListener
{
    void onDismissEndOfGameDialog();
}
