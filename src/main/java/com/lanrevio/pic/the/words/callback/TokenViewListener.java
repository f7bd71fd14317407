/*
 * Touch-down, click and touch-up events of a token view, passed on with the touched view.
 */
package com.lanrevio.pic.the.words.callback;

import android.view.View;

public interface TokenViewListener
{
    void onTouchDownTokenView(View view);

    void onClickTokenView(View view);

    void onTouchUpTokenView(View view);
}
