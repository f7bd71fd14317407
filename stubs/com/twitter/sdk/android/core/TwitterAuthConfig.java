// Stand-in for Twitter's TwitterAuthConfig: in-memory, no network. Holds the consumer key and secret.
package com.twitter.sdk.android.core;

/**
 * There are no getters, unlike the SDK's getConsumerKey.
 */
public class TwitterAuthConfig
{
    private final String mConsumerKey;
    private final String mConsumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret)
    {
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
    }
}
