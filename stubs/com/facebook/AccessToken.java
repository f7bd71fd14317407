// Stand-in for the Facebook SDK's AccessToken: in-memory, no network. The login stand-in sets a local token.
package com.facebook;

public class AccessToken
{
    private static AccessToken sCurrentAccessToken;

    private final String mToken;

    public AccessToken(String token)
    {
        mToken = token;
    }

    public static AccessToken getCurrentAccessToken()
    {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken)
    {
        // Memory only here; the SDK also caches and broadcasts the token.
        sCurrentAccessToken = accessToken;
    }
}
