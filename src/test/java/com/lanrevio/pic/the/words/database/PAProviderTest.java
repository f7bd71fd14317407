/*
 * Tests the game-data content provider through the app's ContentResolver under Robolectric. Each
 * test runs after a bulk insert at PATH_ALL of one row per table type plus one of an unknown type.
 * The tests then check level progression writes, a joined read and that progression survives a
 * data delete, or that unsupported paths and operations are refused.
 */
package com.lanrevio.pic.the.words.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.lanrevio.pic.the.words.TestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class PAProviderTest
{
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * One locale, image, level and answer through the "all" bulk insert, plus a row of unknown type that is
     * skipped but counted. LoadGameDataTaskTest reads the tables of a full load.
     */
    @Before
    public void insertGameData()
    {
        // The "type" value picks each row's table, and the ids tie the rows together: level 101
        // uses image 5 and locale 1, and answer 10101 uses level 101 and locale 1.
        ContentValues[] rows = {
                values("type", 1, "_id", 1, "ISO", "en", "LANGUAGE", "English", "POSITION", 0),
                values("type", 2, "_id", 5, "COPYRIGHT", "public domain"),
                values("type", 3, "_id", 101, "POSITION", 1, "LOCALE", 1, "IMAGE", 5),
                values("type", 4, "_id", 10101, "POSITION", 0, "WORD", "CAT", "LEVEL", 101, "COORDINATES", "[]", "LOCALE", 1),
                values("type", 7)};
        assertEquals(5, mResolver.bulkInsert(uri(PAContract.PATH_ALL), rows));
    }

    @Test
    public void levelProgressionIsInsertedUpdatedJoinedAndOutlivesDataReload()
    {
        ContentValues progression = new ContentValues();
        progression.put("ID_LEVEL", 101);
        progression.put("ID_LOCALE", 1);
        progression.put("FOUND", false);
        // The expected URI is the base URI with "101", the ID_LEVEL just put, appended.
        assertEquals(uri("101"), mResolver.insert(uri(PAContract.PATH_LEVEL_PROGRESSION), progression));

        ContentValues found = new ContentValues();
        found.put("FOUND", true);
        // Only unfound rows of that level and locale change. The false put above is stored as 0,
        // and a count of 1 shows that row matched.
        assertEquals(1, mResolver.update(uri(PAContract.PATH_LEVEL_PROGRESSION), found,
                "ID_LEVEL = ? AND ID_LOCALE = ? AND FOUND == ?", new String[]{"101", "1", "0"}));

        // The selection itself joins progression (LVLP) to levels (LVL) and keeps only found rows,
        // so one row means the update took effect.
        Cursor cursor = mResolver.query(uri(PAContract.PATH_LEVELS_PROGRESSION), new String[]{"LVL.POSITION"},
                "LVLP.FOUND = ? AND LVLP.ID_LEVEL = LVL._id", new String[]{"1"}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();

        // Deleting at PATH_ALL leaves no level row, so first gives null, while the progression row
        // still has FOUND "1".
        mResolver.delete(uri(PAContract.PATH_ALL), null, null);
        assertNull(first(PAContract.PATH_LEVELS, "IMAGE"));
        assertEquals("1", first(PAContract.PATH_LEVEL_PROGRESSION, "FOUND"));
    }

    @Test
    public void unknownUriIsRefused()
    {
        // query and update throw for a path the provider does not know. insert and bulkInsert also
        // throw for paths it serves only for reading.
        assertThrows(UnsupportedOperationException.class, () -> mResolver.query(uri("nothing"), null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.insert(uri(PAContract.PATH_LEVELS), new ContentValues()));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.update(uri("nothing"), new ContentValues(), null, null));
        assertThrows(UnsupportedOperationException.class, () -> mResolver.bulkInsert(uri(PAContract.PATH_LOCALES), new ContentValues[0]));
        // delete on such a path does not throw: it returns 0, and the English locale row is still
        // there afterwards.
        assertEquals(0, mResolver.delete(uri(PAContract.PATH_LOCALES), null, null));
        assertEquals("en", first(PAContract.PATH_LOCALES, "ISO"));
    }

    private static Uri uri(String path)
    {
        return Uri.withAppendedPath(PAContract.BASE_CONTENT_URI, path);
    }

    private static ContentValues values(Object... keysAndValues)
    {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            // Keys must be Strings at even indexes. Every value, numbers included, is put as a
            // String, so 1 becomes "1".
            values.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        return values;
    }

    /**
     * The given column of the first row at a path, null when it has no row.
     */
    private static String first(String path, String column)
    {
        List<String> values = TestHelper.column(path, column, null);
        return values.isEmpty() ? null : values.get(0);
    }
}
