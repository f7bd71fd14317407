/*
 * Runs LoadGameDataTask on the app's bundled assets under Robolectric and checks what it leaves:
 * provider rows, the chosen game locale and the data-up-to-date flag. load starts the task and
 * waits for the listener to see an end. count then reads rows per path, optionally for one locale.
 * Device language comes from Robolectric qualifiers, and a missing data file from a context that
 * hands out the system's assets.
 */
package com.lanrevio.pic.the.words.task;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.callback.LoadingGameDataListener;
import com.lanrevio.pic.the.words.database.DatabaseManager;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.model.error.AppError;
import com.lanrevio.pic.the.words.model.error.DataFileNotOpen;
import com.lanrevio.pic.the.words.model.json.LocaleJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs the data loader on the app's assets: English is locale 1 (30 answers), French locale 2 (29 answers).
 */
@RunWith(RobolectricTestRunner.class)
public class LoadGameDataTaskTest
{
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void loadFillsProviderWithChosenLanguageAndItsBase()
    {
        // The shipped locales have no base: French is given English as its base here.
        GameSettingsManager.setGameLocale(new LocaleJson(2, 1, "fr", "Français", null));
        assertNull(load(mContext, false));
        // Both French and its English base are loaded, and the answers split 30 and 29 by LOCALE;
        // images and levels are counted over all rows.
        assertEquals(2, count("locales", null));
        assertEquals(12, count("images", null));
        assertEquals(24, count("levels", null));
        assertEquals(30, count("answers", "1"));
        assertEquals(29, count("answers", "2"));
        assertTrue(DatabaseManager.dataIsUpToDate());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void firstLoadPicksDeviceLanguage()
    {
        assertNull(load(mContext, false));
        // fr-rFR makes French the device language, so the load settles on locale 2 and stores only
        // its 29 answers.
        assertEquals(2, GameSettingsManager.getIdGameLocale());
        assertEquals(29, count("answers", null));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void firstLoadFallsBackToEnglish()
    {
        assertNull(load(mContext, false));
        // German matches neither shipped locale, so the load falls back to English, id 1, and its
        // 30 answers.
        assertEquals(1, GameSettingsManager.getIdGameLocale());
        assertEquals(30, count("answers", null));
    }

    @Test
    public void missingDataFileIsReportedAndLeavesDataOutdated()
    {
        // The system's assets lack the app's data file, so the task cannot open it.
        Context withoutData = new ContextWrapper(mContext)
        {
            @Override
            public AssetManager getAssets()
            {
                return Resources.getSystem().getAssets();
            }
        };
        // The failure comes through onErrorLoadingGameData as DataFileNotOpen, and the data is not
        // marked current.
        assertTrue(load(withoutData, false) instanceof DataFileNotOpen);
        assertFalse(DatabaseManager.dataIsUpToDate());
    }

    @Test
    public void languageChangeReloadsOnlyTheNewLanguage()
    {
        assertNull(load(mContext, false));
        assertEquals(30, count("answers", "1"));
        GameSettingsManager.setGameLocale(new LocaleJson(2, 0, "fr", "Français", null));
        // With languageChanged true and French set with base 0, the reload stores the 29 French
        // answers and leaves no English ones.
        assertNull(load(mContext, true));
        assertEquals(29, count("answers", "2"));
        assertEquals(0, count("answers", "1"));
    }

    /**
     * Runs the task and returns the error given to the listener, null when it finished.
     */
    private static AppError load(Context context, boolean languageChanged)
    {
        Listener listener = new Listener();
        // Only the listener reports the result, so the next line polls until an end arrives.
        new LoadGameDataTask(listener, context, languageChanged).execute();
        // The task holds both weakly: the condition keeps them reachable until the end.
        TestHelper.waitFor(() -> listener.mDone && context != null);
        return listener.mError;
    }

    /**
     * Counts the rows of a provider path, all of them or those of one locale.
     */
    private static int count(String path, String locale)
    {
        // With a locale, the selection LOCALE = ? takes the id as its argument: count("answers",
        // "1") gives 30. With null, every row counts.
        return locale == null ? TestHelper.column(path, "_id", null).size() : TestHelper.column(path, "_id", "LOCALE = ?", locale).size();
    }

    /**
     * An error sets mError and ends the wait. A finish ends it with mError left null, which load
     * returns as success.
     */
    private static class Listener implements LoadingGameDataListener
    {
        private boolean mDone;
        private AppError mError;

        @Override
        public void onStartLoadingGameData()
        {
        }

        @Override
        public void onErrorLoadingGameData(AppError error)
        {
            mError = error;
            mDone = true;
        }

        @Override
        public void onFinishLoadingGameData()
        {
            mDone = true;
        }
    }
}
