package com.lanrevio.pic.the.words;

import android.app.Activity;
import android.os.Looper;

import com.lanrevio.pic.the.words.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Test helper: runs the main looper and the app's real worker threads until a condition holds.
 */
public final class TestHelper
{
    private TestHelper()
    {
    }

    /**
     * Idles the main looper (its clock moved on in small steps) until the condition is true.
     */
    public static void waitFor(Callable<Boolean> condition)
    {
        long end = System.currentTimeMillis() + 20000;
        try
        {
            while (!condition.call())
            {
                if (System.currentTimeMillis() > end)
                {
                    fail("condition not reached");
                }
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(5);
            }
        }
        catch (Exception exception)
        {
            throw new AssertionError(exception);
        }
    }

    /**
     * Starts the app at its launcher and returns the activity it opens next (the main screen).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startApp(Class<T> expected)
    {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return nextActivity(splash.get(), expected);
    }

    /**
     * Builds and resumes the activity that the given one started, checking its class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(final Activity from, Class<T> expected)
    {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        if (!expected.getName().equals(intent.getComponent().getClassName()))
        {
            fail("started " + intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
