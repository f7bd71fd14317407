/*
 * Starts the app, opens the first level through Play, and checks that GameActivity received the
 * level the main screen shows. It compares that level's single progression row, its title, one
 * letter tile per letter of its answers, and one answer row per word.
 */
package com.lanrevio.pic.the.words.activity;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.view.TokenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
    @Test
    public void playOpensGameActivityWithThatLevel()
    {
        MainActivity main = TestHelper.startApp(MainActivity.class);
        GameActivity game = TestHelper.openGame(main);

        Level level = (Level) game.getIntent().getSerializableExtra(GameActivity.LEVEL_TAG);
        // Opening the game records exactly one progression row, and it is this level's.
        assertEquals(Collections.singletonList(String.valueOf(level.getId())), TestHelper.column("level_progression", "ID_LEVEL", null));
        assertEquals("Level " + ((TextView) main.findViewById(R.id.textViewLevelNumber)).getText(),
                ((TextView) game.findViewById(R.id.textViewLevel)).getText().toString());

        List<String> words = TestHelper.column("answers", "WORD", "LEVEL = ?", String.valueOf(level.getId()));
        // All answer words are joined into one letter array; for example, "CAT" and "DOG" give 6
        // letters.
        char[] letters = String.join("", words).toCharArray();
        ViewGroup tokens = game.findViewById(R.id.frameLayoutTokenView);
        // Tiles are added asynchronously, so the test waits until their count matches before
        // reading them.
        TestHelper.waitFor(() -> tokens.getChildCount() == letters.length);
        char[] shown = new char[letters.length];
        for (int i = 0; i < shown.length; i++)
        {
            shown[i] = ((TokenView) tokens.getChildAt(i)).getToken().getLetter().charAt(0);
        }
        // Tile order is not fixed, so both arrays are sorted; the comparison then checks the
        // letters as a multiset.
        Arrays.sort(letters);
        Arrays.sort(shown);
        assertArrayEquals(letters, shown);
        assertEquals(words.size(), ((RecyclerView) game.findViewById(R.id.recyclerViewAnswer)).getAdapter().getItemCount());
    }
}
