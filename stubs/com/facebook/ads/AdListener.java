// Stand-in for the Audience Network's AdListener (the three callbacks of the SDK version the code was written for).
package com.facebook.ads;

public interface AdListener
{
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
