/*
 * Names the LEVEL_PROGRESSION table and builds its DDL. ID_LEVEL is the primary key, so the table
 * holds at most one row per level, and ID_LOCALE is a foreign key to the locale id. IF NOT EXISTS
 * keeps existing progress when the statement runs again. The provider's "all" delete turns foreign
 * keys off, so locale rows can be removed while rows here still refer to them.
 */
package com.lanrevio.pic.the.words.database.model;

public class LevelProgressionDB {
    public static final String TABLENAME = "LEVEL_PROGRESSION";

    public static final String ID_LEVEL_COLUMN = "ID_LEVEL";
    public static final String ID_LOCALE_COLUMN = "ID_LOCALE";
    public static final String FOUND_COLUMN = "FOUND";
    public static final String TOKEN_ID_PROGRESSION_COLUMN = "TOKEN_ID_PROGRESSION";
    public static final String TOKEN_STATE_COLUMN = "TOKEN_STATE";
    public static final String ANSWER_STATE_COLUMN = "ANSWER_STATE";

    public static final String ALIAS = "LVLP";

    /**
     * Indexed %n$s slots allow %3$s to appear twice, once as a column and once in the FOREIGN KEY
     * clause. Columns are created in argument order, so ANSWER_STATE comes before
     * TOKEN_ID_PROGRESSION in the table even though its constant is declared later.
     */
    public static final String SQL_CREATE_TABLE_IF_NOT_EXIST =
            String.format(
                    "CREATE TABLE IF NOT EXISTS '%1$s' " +
                            "('%2$s' INTEGER PRIMARY KEY, " +
                            "'%3$s' INTEGER, " +
                            "'%4$s' TEXT, " +
                            "'%5$s' TEXT, " +
                            "'%6$s' TEXT, " +
                            "'%7$s' TEXT, " +
                            "FOREIGN KEY (%3$s) REFERENCES %8$s (%9$s)" +
                            ")",
                    TABLENAME,
                    ID_LEVEL_COLUMN,              // 2
                    ID_LOCALE_COLUMN,             // 3
                    FOUND_COLUMN,                 // 4
                    ANSWER_STATE_COLUMN,          // 5
                    TOKEN_ID_PROGRESSION_COLUMN,  // 6
                    TOKEN_STATE_COLUMN,           // 7
                    LocaleDB.TABLENAME,           // 8
                    LocaleDB.ID_COLUMN            // 9
            );
}
