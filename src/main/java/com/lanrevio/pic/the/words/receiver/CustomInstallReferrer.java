package com.lanrevio.pic.the.words.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for install referrer broadcasts; it currently ignores them.
 */
public class CustomInstallReferrer extends BroadcastReceiver
{
    /**
     * The override is required because onReceive is abstract in BroadcastReceiver.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
