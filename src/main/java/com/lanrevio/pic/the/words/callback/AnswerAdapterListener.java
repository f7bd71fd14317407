/*
 * Callbacks fired when the answer views' animations end. Each reports the position that finished,
 * except the token fade-in, which reports a token index.
 */
package com.lanrevio.pic.the.words.callback;

public interface AnswerAdapterListener
{
    void onAnimationFadeOutReloadFinished(int position);

    void onAnimationFadeInReloadFinished(int position);

    void onAnimationFadeOutGoodAnswerFinished(int position);

    void onAnimationFadeInGoodAnswerFinished(int position);

    void onAnimationFadeInTokenFinished(int indexToken);

    void onAnimationWrongAnswerFinished(int position);

    void onAnimationTokenReleasedFinished(int position);
}
