// Stand-in for the Audience Network's NativeAdView: renders a plain TextView titled "Ad" of the type's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView
{
    public enum Type
    {
        /**
         * Only HEIGHT_100 here; the SDK's Type also has HEIGHT_120, HEIGHT_300 and HEIGHT_400.
         */
        HEIGHT_100(100);

        private final int mHeightDp;

        Type(int heightDp)
        {
            mHeightDp = heightDp;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes)
    {
        TextView textView = new TextView(context);
        textView.setText("Ad");
        textView.setBackgroundColor(attributes.mBackgroundColor);
        textView.setTypeface(attributes.mTypeface);
        textView.setTextColor(attributes.mTitleTextColor);
        int height = Math.round(type.mHeightDp * context.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return textView;
    }
}
