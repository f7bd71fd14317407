// Stand-in for the Twitter kit: in-memory, no network. Keeps its auth config.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit
{
    private final TwitterAuthConfig mAuthConfig;

    public Twitter(TwitterAuthConfig authConfig)
    {
        mAuthConfig = authConfig;
    }
}
