// Stand-in for Google Mobile Ads' InterstitialAd: in-memory, no network. loadAd loads at once; show counts.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    private static int sShowCount;

    private String mAdUnitId;
    private boolean mLoaded;

    public InterstitialAd(Context context)
    {
    }

    public static int getShowCount()
    {
        return sShowCount;
    }

    public void setAdUnitId(String adUnitId)
    {
        mAdUnitId = adUnitId;
    }

    /**
     * The ad is marked loaded at once, while the SDK loads it asynchronously.
     */
    public void loadAd(AdRequest adRequest)
    {
        mLoaded = true;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public void show()
    {
        sShowCount++;
        mLoaded = false;
    }
}
