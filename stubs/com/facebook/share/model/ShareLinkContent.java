// Stand-in for the Facebook SDK's ShareLinkContent: in-memory link, title, description and ref.
package com.facebook.share.model;

import android.net.Uri;

/**
 * This stub has no getters, unlike the SDK's getContentUrl, getContentTitle and getRef, so a built
 * share cannot be read back.
 */
public class ShareLinkContent
{
    private final Uri mContentUrl;
    private final String mContentTitle;
    private final String mContentDescription;
    private final String mRef;

    private ShareLinkContent(Builder builder)
    {
        mContentUrl = builder.mContentUrl;
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mRef = builder.mRef;
    }

    public static class Builder
    {
        private Uri mContentUrl;
        private String mContentTitle;
        private String mContentDescription;
        private String mRef;

        public Builder setContentUrl(Uri contentUrl)
        {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle)
        {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription)
        {
            mContentDescription = contentDescription;
            return this;
        }

        public Builder setRef(String ref)
        {
            mRef = ref;
            return this;
        }

        public ShareLinkContent build()
        {
            return new ShareLinkContent(this);
        }
    }
}
