// Stand-in for Fabric's entry point: in-memory, no network. Keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric
{
    private static final List<Kit> sKits = new ArrayList<>();

    /**
     * This returns void, while the library returns the Fabric instance.
     */
    public static void with(Context context, Kit... kits)
    {
        sKits.addAll(Arrays.asList(kits));
    }
}
