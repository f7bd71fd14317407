// Stand-in for the Audience Network's NativeAdViewAttributes. The stand-in view has only a title,
// so the description and button colours are accepted and not used.
package com.facebook.ads;

import android.graphics.Typeface;

public class NativeAdViewAttributes
{
    int mBackgroundColor;
    Typeface mTypeface;
    int mTitleTextColor;

    public NativeAdViewAttributes setBackgroundColor(int color)
    {
        mBackgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTypeface(Typeface typeface)
    {
        mTypeface = typeface;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color)
    {
        mTitleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color)
    {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color)
    {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color)
    {
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color)
    {
        return this;
    }
}
