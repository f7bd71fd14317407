/*
 * Hooks for the stages of loading game data: start, failure with an AppError, and finish.
 */
package com.lanrevio.pic.the.words.callback;

import com.lanrevio.pic.the.words.model.error.AppError;

public interface LoadingGameDataListener
{
    void onStartLoadingGameData();

    void onErrorLoadingGameData(AppError error);

    void onFinishLoadingGameData();
}
