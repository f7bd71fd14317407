// Stand-in for the Facebook SDK's AppInviteContent: in-memory app link.
package com.facebook.share.model;

public class AppInviteContent
{
    private final String mApplinkUrl;

    private AppInviteContent(String applinkUrl)
    {
        mApplinkUrl = applinkUrl;
    }

    public String getApplinkUrl()
    {
        return mApplinkUrl;
    }

    /**
     * The builder takes only the app link; the SDK's builder has more setters.
     */
    public static class Builder
    {
        private String mApplinkUrl;

        public Builder setApplinkUrl(String applinkUrl)
        {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public AppInviteContent build()
        {
            return new AppInviteContent(mApplinkUrl);
        }
    }
}
