// Stand-in for the Crashlytics kit: in-memory, no network. Keys set for crash reports stay in a map.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit
{
    private static final Map<String, String> sValues = new HashMap<>();

    public static void setString(String key, String value)
    {
        sValues.put(key, value);
    }
}
