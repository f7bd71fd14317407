/*
 * Reports which answer token was clicked, by its position.
 */
package com.lanrevio.pic.the.words.callback;

public interface TokenAnswerListener
{
    void onClickTokenAnswer(int positionClicked);
}
