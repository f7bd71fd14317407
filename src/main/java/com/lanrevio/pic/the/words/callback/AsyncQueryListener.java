/*
 * Receives insert, update and delete results forwarded by NotifyingAsyncQueryHandler. Token and
 * cookie are the values passed when the operation was started.
 */
package com.lanrevio.pic.the.words.callback;

import android.net.Uri;

public interface AsyncQueryListener
{
    void onInsertComplete(int token, Object cookie, Uri uri);

    void onUpdateComplete(int token, Object cookie, int result);

    void onDeleteComplete(int token, Object cookie, int result);
}
