// Stand-in for the Facebook SDK's ShareDialog: no network. Every share succeeds at once.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity)
    {
    }

    public boolean canShow(ShareLinkContent content)
    {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback)
    {
        mCallback = callback;
    }

    /**
     * This calls onSuccess at once without opening a dialog, while the SDK reports only after the
     * user acts.
     */
    public void show(ShareLinkContent content)
    {
        if (mCallback != null)
        {
            mCallback.onSuccess(new Sharer.Result());
        }
    }
}
