/*
 * Lets the dialog shown when hints run out report that it was dismissed.
 */
package com.lanrevio.pic.the.words.callback;

public interface NoMoreHintDialogListener
{
    void onDismissNoMoreHintDialog();
}
