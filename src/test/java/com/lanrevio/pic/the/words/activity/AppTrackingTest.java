/*
 * Checks the app's count of started screens, read by reflection from AppTrackerActivity's private
 * static field sActiveActivities, across a screen-off pause, a resume, repeated user-present
 * broadcasts and a final stop. The main screen comes from TestHelper.launch, whose splash is
 * already stopped, so the main screen is the only one counted.
 */
package com.lanrevio.pic.the.words.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.lanrevio.pic.the.words.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTrackingTest
{
    /**
     * The app counts its started screens. The screen goes off while the main screen shows (a pause
     * without a stop), then the user unlocks it: the user-present broadcast counts the screen
     * again, so that leaving the app afterwards is seen.
     */
    @Test
    public void screenUnlockCountsTheShownScreenAgain() throws Exception
    {
        // The field is static, so it is read with getInt(null).
        Field count = AppTrackerActivity.class.getDeclaredField("sActiveActivities");
        count.setAccessible(true);
        ActivityController<MainActivity> main = TestHelper.launch();
        assertEquals(1, count.getInt(null));

        Application app = RuntimeEnvironment.getApplication();
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        // The device is marked non-interactive before the pause, which is what a screen turned off
        // looks like.
        power.setIsInteractive(false);
        main.pause();
        // A pause with the screen off already drops the count to 0, though there is no stop.
        assertEquals(0, count.getInt(null));
        power.setIsInteractive(true);
        main.resume();
        // The broadcast is sent twice: the second unlock must not count the shown screen again, so
        // the count stays at 1 both times.
        for (int unlock = 0; unlock < 2; unlock++)
        {
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, count.getInt(null));
        }

        // With the count back at 1, the later stop brings it to 0, so leaving the app is seen.
        main.pause().stop();
        assertEquals(0, count.getInt(null));
    }
}
