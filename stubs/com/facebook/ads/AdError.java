// Stand-in for the Audience Network's AdError. The NativeAd stand-in always loads, so none is made by it.
package com.facebook.ads;

public class AdError
{
    private final String mErrorMessage;

    /**
     * No error code here, unlike the SDK's AdError.
     */
    public AdError(String errorMessage)
    {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
