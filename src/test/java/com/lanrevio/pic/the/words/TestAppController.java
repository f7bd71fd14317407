package com.lanrevio.pic.the.words;

/**
 * Robolectric uses this in place of AppController (the "Test" prefix), a new one per test. The preference
 * fields are static and only set while null, so without this each test would see the previous test's
 * preferences: clearing them makes every test start as a fresh install.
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
        super.onCreate();
    }
}
