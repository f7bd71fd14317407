// Stand-in for the Facebook SDK's LoginManager: no network. A login succeeds at once with a local token.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager
{
    private static final LoginManager sInstance = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance()
    {
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback)
    {
        // The CallbackManager is ignored here; the SDK delivers the login result through it.
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        AccessToken accessToken = new AccessToken("local-token");
        AccessToken.setCurrentAccessToken(accessToken);
        if (mCallback != null)
        {
            mCallback.onSuccess(new LoginResult(accessToken));
        }
    }
}
