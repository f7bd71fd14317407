/*
 * Tracks whether the app as a whole is in the foreground, using one static counter shared by every
 * activity that extends this class. onStart raises the count, and onEnterApp fires when it reaches
 * 1. onStop, or onPause while the screen is off, lowers it, and onExitApp fires when it reaches 0.
 * A screen-unlock broadcast, received only while the activity is resumed, brings a count of 0 back
 * to 1 and fires onEnterApp. Subclasses override the two hooks and call super to learn whether the
 * transition really happened.
 */
package com.lanrevio.pic.the.words.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.common.crosspromo.CrossPromoManager;
import com.lanrevio.pic.the.words.receiver.ScreenBroadcastReceiver;
import com.lanrevio.pic.the.words.util.AppLog;

public class AppTrackerActivity extends AppCompatActivity {

    /**
     * Static, so it counts across all subclasses. removeActiveActivities keeps it from going below
     * 0.
     */
    private static int sActiveActivities = 0;

    /**
     * Registered in onResume and unregistered in onPause, so unlocks are heard only by the resumed
     * activity.
     */
    private BroadcastReceiver mScreenUnlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom unlock action triggers re-entry; other intents are ignored.
            if (ScreenBroadcastReceiver.SCREEN_UNLOCK_RECEIVER.equals(intent.getAction())) {
                onScreenUnlock();
            }
        }
    };

    /*
    * Life Cycle
    * */
    @Override
    protected void onStart() {
        super.onStart();

        addActiveActivities();
        // Switching from one activity to the next starts the new one before the old one stops, so
        // the count is 2 here and no enter event fires. A pause and resume alone fires none.
        onEnterApp();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh registration on every resume, matched by the unregister in onPause.
        registerReceiver(mScreenUnlockReceiver, new IntentFilter(ScreenBroadcastReceiver.SCREEN_UNLOCK_RECEIVER));

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pausing because the screen turned off counts as leaving the app. Example: one activity
        // with count 1 and the screen going off gives count 0 and onExitApp. A later onStop then
        // finds 0 and changes nothing.
        PowerManager powerManager = (PowerManager) AppController.getInstance().getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from API 20. Older devices use isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!powerManager.isInteractive()) {
                removeActiveActivities();
            }
        } else if (!powerManager.isScreenOn()) {
            removeActiveActivities();
        }

        try {
            // IllegalArgumentException means the receiver was not registered; catching it keeps
            // the pause from crashing.
            unregisterReceiver(mScreenUnlockReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Example: the single visible activity goes to the background with the screen on. onPause
        // changes nothing, then onStop drops the count from 1 to 0 and onExitApp runs.
        removeActiveActivities();
    }
    /*
    * Custom Method
    * */
    public void onScreenUnlock() {
        // A count of 0 here means a screen-off pause already counted the exit, so the unlock
        // counts as a return to the app.
        if (sActiveActivities == 0) {
            addActiveActivities();
            onEnterApp();
        }
    }

    private void addActiveActivities() {
        sActiveActivities++;
    }

    private void removeActiveActivities() {
        // onExitApp is called only after a real decrement, and the count never turns negative.
        if (sActiveActivities > 0) {
            sActiveActivities--;
            onExitApp();
        }
    }

    /**
     * Returns true only when this start made the count 1. Subclasses use the result to run their
     * own enter work once.
     */
    protected boolean onEnterApp() {
        boolean success = false;

        if (sActiveActivities == 1) {
            AppLog.w("[APP] ON ENTER APP");
            success = true;
        }
        return success;
    }

    protected boolean onExitApp() {
        boolean success = false;

        // Runs only when the last counted activity has left, and unlocks the displayed cross promo
        // each time.
        if (sActiveActivities == 0) {
            AppLog.w("[APP] ON EXIT APP");
            CrossPromoManager.unlockDisplayedCrossPromo();
            success = true;
        }

        return success;
    }

}
