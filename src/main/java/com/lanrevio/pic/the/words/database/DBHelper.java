/*
 * Opens the app's SQLite database through SQLiteOpenHelper. A new install creates every table.
 * Raising DATABASE_VERSION drops only the content tables and recreates all of them, so level
 * progression and answer backup rows survive upgrades. Writable connections get foreign key checks
 * turned on when they open.
 */
package com.lanrevio.pic.the.words.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrevio.pic.the.words.database.model.AnswerBackUpDB;
import com.lanrevio.pic.the.words.database.model.AnswerDB;
import com.lanrevio.pic.the.words.database.model.ImageDB;
import com.lanrevio.pic.the.words.database.model.LevelDB;
import com.lanrevio.pic.the.words.database.model.LevelProgressionDB;
import com.lanrevio.pic.the.words.database.model.LocaleDB;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ptwDatabase.db";

    public static final int DATABASE_VERSION = 3;

    /**
     * Statements run in array order, on create and again after each upgrade's drops.
     */
    private static final String[] ALL_SQL_CREATE_TABLE = {
            LocaleDB.SQL_CREATE_TABLE,
            ImageDB.SQL_CREATE_TABLE,
            LevelDB.SQL_CREATE_TABLE,
            AnswerDB.SQL_CREATE_TABLE,
            LevelProgressionDB.SQL_CREATE_TABLE_IF_NOT_EXIST,
            AnswerBackUpDB.SQL_CREATE_TABLE_IF_NOT_EXIST};

    /**
     * The level progression and answer backup tables are absent here, so their rows persist. Since
     * createAllTables reruns their statements on upgrade, those statements must not fail when the
     * table already exists.
     */
    private static final String[] TABLES_TO_DROP_ON_UPGRADE = {
            "LOCALE",
            "IMAGE",
            "LEVEL",
            "ANSWER"
    };

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping first lets the plain create statements of these four tables run without
        // conflict.
        dropTablesOnUpgrade(db);
        createAllTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // enable foreign key constraints on writable databases
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    private void createAllTables(SQLiteDatabase db) {
        for (String s : ALL_SQL_CREATE_TABLE) {
            db.execSQL(s);
        }
    }

    private void dropTablesOnUpgrade(SQLiteDatabase db) {
        for (String s : TABLES_TO_DROP_ON_UPGRADE) {
            db.execSQL(String.format("DROP TABLE IF EXISTS %s", s));
        }
    }
}
