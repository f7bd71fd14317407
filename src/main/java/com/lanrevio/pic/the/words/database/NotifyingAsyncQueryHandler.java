/*
 * Wraps the platform's AsyncQueryHandler for callers that cannot subclass it. Each completion
 * callback looks up the listener through a weak reference and forwards the token, cookie and
 * result unchanged. If the listener has been garbage collected, the completion is dropped without
 * notice.
 */
package com.lanrevio.pic.the.words.database;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.net.Uri;

import com.lanrevio.pic.the.words.callback.AsyncQueryListener;

import java.lang.ref.WeakReference;

/**
 * AsyncQueryHandler that forwards insert, update and delete completions to its listener, held
 * weakly so that a finished activity is not kept alive.
 */
public class NotifyingAsyncQueryHandler extends AsyncQueryHandler
{
    private WeakReference<AsyncQueryListener> mListenerWeakRef;

    public NotifyingAsyncQueryHandler(ContentResolver contentResolver, AsyncQueryListener listener)
    {
        super(contentResolver);
        mListenerWeakRef = new WeakReference<>(listener);
    }

    /**
     * AsyncQueryHandler delivers this on the Looper of the thread that created the handler, so the
     * listener is called on that thread.
     */
    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri)
    {
        if (mListenerWeakRef.get() != null)
        {
            mListenerWeakRef.get().onInsertComplete(token, cookie, uri);
        }
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result)
    {
        if (mListenerWeakRef.get() != null)
        {
            mListenerWeakRef.get().onUpdateComplete(token, cookie, result);
        }
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result)
    {
        if (mListenerWeakRef.get() != null)
        {
            mListenerWeakRef.get().onDeleteComplete(token, cookie, result);
        }
    }
}
