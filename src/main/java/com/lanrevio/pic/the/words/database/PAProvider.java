/*
 * Serves the game's SQLite database through a content provider. A static UriMatcher maps each path
 * under one authority to an int code, and each data method switches on that code to pick a table.
 * Static game content (locales, images, levels, answers) is loaded in one transaction by
 * bulkInsert on "all" and wiped by delete on "all". Insert and update accept only the level
 * progression and answer back-up tables. Each data method gets its database from the DBHelper
 * built in onCreate, and bulkInsert rows carry a type key that insertGameData uses to send each
 * row to the compiled INSERT for its table.
 */
package com.lanrevio.pic.the.words.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.lanrevio.pic.the.words.database.model.AnswerBackUpDB;
import com.lanrevio.pic.the.words.database.model.AnswerDB;
import com.lanrevio.pic.the.words.database.model.ImageDB;
import com.lanrevio.pic.the.words.database.model.LevelDB;
import com.lanrevio.pic.the.words.database.model.LevelProgressionDB;
import com.lanrevio.pic.the.words.database.model.LocaleDB;

public class PAProvider extends ContentProvider {

    /**
     * Built once in onCreate; query, insert, update, delete and bulkInsert all ask it for the
     * writable database.
     */
    private DBHelper mOpenHelper;

    /**
     * Match codes returned by sUriMatcher; the values only need to be distinct, and an unmatched
     * URI yields UriMatcher.NO_MATCH, which falls to each switch's default branch.
     */
    private static final int ALL = 1;
    private static final int LOCALES = 100;
    private static final int IMAGES = 200;
    private static final int LEVELS = 300;
    private static final int ANSWERS = 400;
    private static final int LEVEL_PROGRESSION = 500;
    private static final int LEVELS_PROGRESSION = 600;
    private static final int ANSWER_BACK_UP = 700;

    /**
     * Built once when the class loads and shared by every instance of the provider.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Every path is registered under this one authority without wildcards, so a URI with
        // another authority or an extra segment such as ".../levels/5" does not match.
        final String authority = "com.lanrevio.pic.the.words.app";
        matcher.addURI(authority, "all", ALL);
        matcher.addURI(authority, "locales", LOCALES);
        matcher.addURI(authority, "images", IMAGES);
        matcher.addURI(authority, "levels", LEVELS);
        matcher.addURI(authority, "answers", ANSWERS);
        matcher.addURI(authority, "level_progression", LEVEL_PROGRESSION);
        // Distinct from "level_progression": query reads PAContract.LEVEL_PROGRESSION for this
        // code rather than the raw table, and no other method accepts it.
        matcher.addURI(authority, "levels_progression", LEVELS_PROGRESSION);
        matcher.addURI(authority, "answers_back_up", ANSWER_BACK_UP);
        return matcher;
    }

    @Override
    public boolean onCreate() {
        mOpenHelper = new DBHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        Cursor retCursor;

        switch (match) {
            case LOCALES:
                SQLiteQueryBuilder sLocale = new SQLiteQueryBuilder();
                sLocale.setTables(
                        LocaleDB.TABLENAME
                );
                retCursor = sLocale.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IMAGES:
                SQLiteQueryBuilder sImage = new SQLiteQueryBuilder();
                sImage.setTables(
                        ImageDB.TABLENAME
                );
                retCursor = sImage.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LEVELS:
                SQLiteQueryBuilder sLevel = new SQLiteQueryBuilder();
                sLevel.setTables(
                        LevelDB.TABLENAME
                );
                retCursor = sLevel.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ANSWERS:
                SQLiteQueryBuilder sAnswer = new SQLiteQueryBuilder();
                sAnswer.setTables(
                        AnswerDB.TABLENAME
                );
                retCursor = sAnswer.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LEVEL_PROGRESSION:
                SQLiteQueryBuilder sLevelProgression = new SQLiteQueryBuilder();
                sLevelProgression.setTables(
                        LevelProgressionDB.TABLENAME
                );
                retCursor = sLevelProgression.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LEVELS_PROGRESSION:
                SQLiteQueryBuilder sLevelProgressionView = new SQLiteQueryBuilder();
                sLevelProgressionView.setTables(
                        PAContract.LEVEL_PROGRESSION
                );
                retCursor = sLevelProgressionView.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ANSWER_BACK_UP:
                SQLiteQueryBuilder sAnswerBackUp = new SQLiteQueryBuilder();
                sAnswerBackUp.setTables(
                        AnswerBackUpDB.TABLENAME
                );
                retCursor = sAnswerBackUp.query(db, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            default:
                // "all" is not queryable either and also lands here, so only the seven table paths
                // can be read.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return retCursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so the provider advertises no MIME type.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        Uri returnUri;

        switch (match) {
            case LEVEL_PROGRESSION:
                long lp_id = db.insert(
                        LevelProgressionDB.TABLENAME,
                        null,
                        contentValues);
                returnUri = Uri.parse(PAContract.BASE_CONTENT_URI + "/" + lp_id);
                break;
            case ANSWER_BACK_UP:
                long ab_id = db.insert(
                        AnswerBackUpDB.TABLENAME,
                        null,
                        contentValues);
                returnUri = Uri.parse(PAContract.BASE_CONTENT_URI + "/" + ab_id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);

        switch (match) {
            case ALL:
                // turn off foreign keys for this purpose
                db.execSQL("PRAGMA foreign_keys=OFF;");
                // begin transaction
                db.beginTransaction();
                // If any delete throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back all four deletes; the finally block still switches foreign keys back
                // on.
                try {
                    // delete local data
                    db.delete(LocaleDB.TABLENAME, selection, selectionArgs);
                    db.delete(ImageDB.TABLENAME, selection, selectionArgs);
                    db.delete(LevelDB.TABLENAME, selection, selectionArgs);
                    // Only this count is returned: deleting 3 locales, 5 levels and 40 answers
                    // gives 40.
                    rowsDeleted = db.delete(AnswerDB.TABLENAME, selection, selectionArgs);
                    // now mark transaction as successful
                    db.setTransactionSuccessful();
                } finally {
                    // end the transaction
                    db.endTransaction();
                    // turn foreign keys back on
                    db.execSQL("PRAGMA foreign_keys=ON;");
                }
                break;
            default:
                break;
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        int rowsUpdated = 0;

        switch (match) {
            case ANSWER_BACK_UP:
                rowsUpdated = db.update(AnswerBackUpDB.TABLENAME, contentValues, selection, selectionArgs);
                break;
            case LEVEL_PROGRESSION:
                rowsUpdated = db.update(LevelProgressionDB.TABLENAME, contentValues, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);


        return rowsUpdated;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int countInsertion;

        // The transaction opens before the switch, so an unknown URI throws inside the try, and
        // the finally block still ends the transaction.
        db.beginTransaction();
        try {
            switch (match) {
                case ALL:
                    final int numValues = values.length;
                    for (ContentValues cv : values) {
                        insertGameData(db, cv);
                    }
                    db.setTransactionSuccessful();

                    countInsertion = numValues;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown URI: " + uri);
            }
        } finally {
            db.endTransaction();
        }

        return countInsertion;
    }

    // dispatches a row to its table according to its "type" value
    private void insertGameData(SQLiteDatabase db, ContentValues values) {
        // getAsInteger returns null when the key is missing, and unboxing it for the switch throws
        // NullPointerException, which aborts and rolls back bulkInsert. Type values outside these
        // four are skipped.
        switch (values.getAsInteger(DatabaseManager.TYPE_KEY)) {
            case DatabaseManager.TYPE_LOCALES:
                insertLocale(db, values);
                break;
            case DatabaseManager.TYPE_IMAGE:
                insertImage(db, values);
                break;
            case DatabaseManager.TYPE_LEVEL:
                insertLevel(db, values);
                break;
            case DatabaseManager.TYPE_ANSWER:
                insertAnswer(db, values);
                break;
        }
    }

    /**
     * Acts only on TYPE_LEVEL_PROGRESSION rows; any other type value does nothing.
     */
    private void insertLevelsProgression(SQLiteDatabase db, ContentValues values) {
        switch (values.getAsInteger(DatabaseManager.TYPE_KEY)) {
            case DatabaseManager.TYPE_LEVEL_PROGRESSION:
                insertLevelProgression(db, values);
                break;
        }
    }

    /**
     * A new statement is compiled for each row. bindString rejects null, so _id, ISO, LANGUAGE and
     * POSITION must be present, while a missing ID_BASE or REGION is bound as SQL NULL. Values are
     * bound as text, and INTEGER column affinity stores a numeric string such as "3" as the
     * integer 3.
     */
    private void insertLocale(SQLiteDatabase db, ContentValues values) {
        String  sql = String.format(
                "INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?,?,?,?,?,?);",
                LocaleDB.TABLENAME,
                LocaleDB.ID_COLUMN,
                LocaleDB.ID_BASE_COLUMN,
                LocaleDB.ISO_COLUMN,
                LocaleDB.LANGUAGE_COLUMN,
                LocaleDB.REGION_COLUMN,
                LocaleDB.POSITION_COLUMN);

        SQLiteStatement statement = db.compileStatement(sql);

        statement.bindString(1, values.getAsString(LocaleDB.ID_COLUMN));
        if (values.getAsString(LocaleDB.ID_BASE_COLUMN) == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, values.getAsString(LocaleDB.ID_BASE_COLUMN));
        }
        statement.bindString(3, values.getAsString(LocaleDB.ISO_COLUMN));
        statement.bindString(4, values.getAsString(LocaleDB.LANGUAGE_COLUMN));
        if (values.getAsString(LocaleDB.REGION_COLUMN) == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, values.getAsString(LocaleDB.REGION_COLUMN));
        }
        statement.bindString(6, values.getAsString(LocaleDB.POSITION_COLUMN));

        statement.execute();
        statement.close();
    }

    private void insertImage(SQLiteDatabase db, ContentValues values) {
        String  sql = String.format(
                "INSERT INTO %s (%s, %s) VALUES (?,?);",
                ImageDB.TABLENAME,
                ImageDB.ID_COLUMN,
                ImageDB.COPYRIGHT_COLUMN);

        SQLiteStatement statement = db.compileStatement(sql);

        statement.bindString(1, values.getAsString(ImageDB.ID_COLUMN));
        statement.bindString(2, values.getAsString(ImageDB.COPYRIGHT_COLUMN));

        statement.execute();
        statement.close();
    }

    /**
     * All four values are required and bound as text; _id, POSITION, LOCALE and IMAGE are INTEGER
     * columns, so numeric strings are stored as integers.
     */
    private void insertLevel(SQLiteDatabase db, ContentValues values) {
        String  sql = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?,?,?,?);",
                LevelDB.TABLENAME,
                LevelDB.ID_COLUMN,
                LevelDB.POSITION_COLUMN,
                LevelDB.LOCALE_COLUMN,
                LevelDB.IMAGE_COLUMN);

        SQLiteStatement statement = db.compileStatement(sql);

        statement.bindString(1, values.getAsString(LevelDB.ID_COLUMN));
        statement.bindString(2, values.getAsString(LevelDB.POSITION_COLUMN));
        statement.bindString(3, values.getAsString(LevelDB.LOCALE_COLUMN));
        statement.bindString(4, values.getAsString(LevelDB.IMAGE_COLUMN));

        statement.execute();
        statement.close();
    }

    /**
     * All six values must be non-null. Text bound to POSITION, LEVEL and LOCALE is converted by
     * their INTEGER affinity, while WORD and COORDINATES stay text.
     */
    private void insertAnswer(SQLiteDatabase db, ContentValues values) {
        String  sql = String.format(
                "INSERT INTO %s (%s, %s, %s, %s, %s, %s) VALUES (?,?,?,?,?,?);",
                AnswerDB.TABLENAME,
                AnswerDB.ID_COLUMN,
                AnswerDB.POSITION_COLUMN,
                AnswerDB.WORD_COLUMN,
                AnswerDB.LEVEL_COLUMN,
                AnswerDB.COORDINATES_COLUMN,
                AnswerDB.LOCALE_COLUMN);

        SQLiteStatement statement = db.compileStatement(sql);

        statement.bindString(1, values.getAsString(AnswerDB.ID_COLUMN));
        statement.bindString(2, values.getAsString(AnswerDB.POSITION_COLUMN));
        statement.bindString(3, values.getAsString(AnswerDB.WORD_COLUMN));
        statement.bindString(4, values.getAsString(AnswerDB.LEVEL_COLUMN));
        statement.bindString(5, values.getAsString(AnswerDB.COORDINATES_COLUMN));
        statement.bindString(6, values.getAsString(AnswerDB.LOCALE_COLUMN));

        statement.execute();
        statement.close();
    }

    /**
     * Writes only level, locale, found and token state, so ANSWER_STATE and TOKEN_ID_PROGRESSION
     * start as NULL. ID_LEVEL is the primary key, so a second row for the same level makes execute
     * throw a constraint exception.
     */
    private void insertLevelProgression(SQLiteDatabase db, ContentValues values) {
        String  sql = String.format(
                "INSERT INTO %s (%s, %s, %s, %s) VALUES (?,?,?,?);",
                LevelProgressionDB.TABLENAME,
                LevelProgressionDB.ID_LEVEL_COLUMN,
                LevelProgressionDB.ID_LOCALE_COLUMN,
                LevelProgressionDB.FOUND_COLUMN,
                LevelProgressionDB.TOKEN_STATE_COLUMN);

        SQLiteStatement statement = db.compileStatement(sql);

        statement.bindString(1, values.getAsString(LevelProgressionDB.ID_LEVEL_COLUMN));
        statement.bindString(2, values.getAsString(LevelProgressionDB.ID_LOCALE_COLUMN));
        statement.bindString(3, values.getAsString(LevelProgressionDB.FOUND_COLUMN));
        statement.bindString(4, values.getAsString(LevelProgressionDB.TOKEN_STATE_COLUMN));

        statement.execute();
    }


}
