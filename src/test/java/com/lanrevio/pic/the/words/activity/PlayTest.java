package com.lanrevio.pic.the.words.activity;

import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.view.TokenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.util.ArrayList;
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
        // The main screen picks its level with a chain of loaders; the last step stores the level's progression row.
        TestHelper.waitFor(() -> !column("level_progression", "ID_LEVEL", null).isEmpty());
        main.findViewById(R.id.linearLayoutPlay).performClick();
        GameActivity game = TestHelper.nextActivity(main, GameActivity.class);

        Level level = (Level) game.getIntent().getSerializableExtra(GameActivity.LEVEL_TAG);
        assertEquals(Collections.singletonList(String.valueOf(level.getId())), column("level_progression", "ID_LEVEL", null));
        assertEquals("Level " + ((TextView) main.findViewById(R.id.textViewLevelNumber)).getText(),
                ((TextView) game.findViewById(R.id.textViewLevel)).getText().toString());

        // The game loads its answers when its window gets focus, which Robolectric does not give.
        ShadowViewRootImpl root = Shadow.extract(game.getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        List<String> words = column("answers", "WORD", "LEVEL = ?", String.valueOf(level.getId()));
        char[] letters = String.join("", words).toCharArray();
        ViewGroup tokens = game.findViewById(R.id.frameLayoutTokenView);
        TestHelper.waitFor(() -> tokens.getChildCount() == letters.length);
        char[] shown = new char[letters.length];
        for (int i = 0; i < shown.length; i++)
        {
            shown[i] = ((TokenView) tokens.getChildAt(i)).getToken().getLetter().charAt(0);
        }
        Arrays.sort(letters);
        Arrays.sort(shown);
        assertArrayEquals(letters, shown);
        assertEquals(words.size(), ((RecyclerView) game.findViewById(R.id.recyclerViewAnswer)).getAdapter().getItemCount());
    }

    /**
     * One column of the rows the app's provider gives for a path.
     */
    private static List<String> column(String path, String column, String selection, String... args)
    {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(PAContract.BASE_CONTENT_URI + "/" + path), null, selection, args, null))
        {
            while (cursor.moveToNext())
            {
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }
}
