// Stand-in for the Audience Network's NativeAd: no network. loadAd reports a loaded ad on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad
{
    private final String mPlacementId;
    private AdListener mAdListener;

    public NativeAd(Context context, String placementId)
    {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener)
    {
        mAdListener = adListener;
    }

    public void loadAd()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                // No failure path here; the SDK's loadAd can call onError instead.
                mAdListener.onAdLoaded(NativeAd.this);
            }
        });
    }
}
