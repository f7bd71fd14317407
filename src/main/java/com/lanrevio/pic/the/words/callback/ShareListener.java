/*
 * Success callbacks for the two share targets, one method for each.
 */
package com.lanrevio.pic.the.words.callback;

public interface ShareListener
{
    void onFacebookShareSuccess();

    void onTwitterShareSuccess();
}
