// Stand-in for Twitter's TweetComposer: no network. The builder makes a plain text ACTION_SEND intent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

public class TweetComposer
{
    public static class Builder
    {
        private String mText;
        private URL mUrl;

        public Builder(Context context)
        {
        }

        public Builder text(String text)
        {
            mText = text;
            return this;
        }

        public Builder url(URL url)
        {
            mUrl = url;
            return this;
        }

        /**
         * This always builds a plain ACTION_SEND intent, while the SDK targets the Twitter app or
         * a web tweet page.
         */
        public Intent createIntent()
        {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mText + " " + mUrl);
            return intent;
        }
    }
}
