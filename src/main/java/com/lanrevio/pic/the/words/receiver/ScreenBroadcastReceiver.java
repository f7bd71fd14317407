/*
 * Listens for the system user-present broadcast and sends its own broadcast in response. Other
 * intent actions are ignored.
 */
package com.lanrevio.pic.the.words.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the system's screen-unlocked broadcast into an app-only one that AppTrackerActivity
 * listens to.
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    /**
     * The action of the app-only broadcast. Receivers must register for this exact string.
     */
    public static final String SCREEN_UNLOCK_RECEIVER = "com.lanrevio.pic.the.words.SCREEN_UNLOCK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            // setPackage limits delivery to receivers in this app's own package.
            context.sendBroadcast(new Intent(SCREEN_UNLOCK_RECEIVER).setPackage(context.getPackageName()));
        }
    }
}
