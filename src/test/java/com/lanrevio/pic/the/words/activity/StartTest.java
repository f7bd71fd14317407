/*
 * Checks a fresh install: the main screen reaches level 1, and the hints header shows the
 * default_initial_hint resource value. The value is read from resources, so the check follows that
 * resource if it changes.
 */
package com.lanrevio.pic.the.words.activity;

import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void freshInstallReachesMainScreenAtLevelOneWithInitialHints()
    {
        MainActivity main = TestHelper.startApp(MainActivity.class);
        // Level "1" shows once the main screen's data has loaded, so the hints text read next is
        // final.
        TestHelper.waitFor(() -> "1".contentEquals(((TextView) main.findViewById(R.id.textViewLevelNumber)).getText()));
        int initialHints = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.default_initial_hint);
        assertEquals(String.valueOf(initialHints), ((TextView) main.findViewById(R.id.textViewHints)).getText().toString());
    }
}
