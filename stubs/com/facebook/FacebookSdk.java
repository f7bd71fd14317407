// Stand-in for the Facebook SDK's FacebookSdk: in-memory, no network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    private static Context sApplicationContext;
    private static String sApplicationName;

    public static void sdkInitialize(Context context)
    {
        // Stores the context only; the SDK also loads app settings.
        sApplicationContext = context.getApplicationContext();
    }

    public static void setApplicationName(String applicationName)
    {
        sApplicationName = applicationName;
    }
}
