/*
 * Steps of the tutorial dialog that the user confirms: its end, and the drag-and-drop letters
 * step.
 */
package com.lanrevio.pic.the.words.callback;

public interface TutorialDialogListener
{
    void onValidateTutorialEnd();

    void onValidateTutorialDragNDropLetters();
}
