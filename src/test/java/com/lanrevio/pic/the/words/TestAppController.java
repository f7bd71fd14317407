/*
 * Resets the app's static state, then runs the normal AppController start-up.
 */
package com.lanrevio.pic.the.words;

import com.lanrevio.pic.the.words.activity.AppTrackerActivity;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of AppController (the "Test" prefix), a new one per test. The preference
 * fields are static and only set while null, so without this each test would see the previous test's
 * preferences: clearing them makes every test start as a fresh install. The count of started screens is
 * static too, and the screens of earlier tests were never stopped. Unless a test serves the tags itself,
 * their download goes to a closed local port and fails at once, so no test asks the real bucket.
 */
public class TestAppController extends AppController
{
    @Override
    public void onCreate()
    {
        prefsApp = null;
        editorApp = null;
        prefsPlayer = null;
        editorPlayer = null;
        prefsTags = null;
        editorTags = null;
        try
        {
            // The counter is a private static field, so it is reached through reflection. The null
            // target is allowed because the field is static.
            Field activeActivities = AppTrackerActivity.class.getDeclaredField("sActiveActivities");
            activeActivities.setAccessible(true);
            activeActivities.setInt(null, 0);
        }
        catch (ReflectiveOperationException exception)
        {
            // A missing or renamed field fails the test at once with AssertionError, instead of
            // leaving a stale count behind.
            throw new AssertionError(exception);
        }
        if (System.getProperty("tags.host") == null)
        {
            System.setProperty("tags.host", "http://127.0.0.1:1");
        }
        // Runs last, so the parent's start-up sees the cleared preferences, the zeroed counter and
        // the tags host.
        super.onCreate();
    }
}
