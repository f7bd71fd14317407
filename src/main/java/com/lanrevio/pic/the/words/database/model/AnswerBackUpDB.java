/*
 * Names the ANSWER_BACK_UP table and its columns and holds the statement that creates it. The
 * columns mirror AnswerDB's and add a FOUND text column. IF NOT EXISTS lets the statement run on a
 * database that already has the table without error or loss of rows. The provider inserts, updates
 * and queries this table but leaves it alone when deleting "all".
 */
package com.lanrevio.pic.the.words.database.model;

public class AnswerBackUpDB {
    public static final String TABLENAME = "ANSWER_BACK_UP";

    public static final String ID_COLUMN = "_id";
    public static final String POSITION_COLUMN = "POSITION";
    public static final String WORD_COLUMN = "WORD";
    public static final String LEVEL_COLUMN = "LEVEL";
    public static final String COORDINATES_COLUMN = "COORDINATES";
    public static final String LOCALE_COLUMN = "LOCALE";
    public static final String FOUND_COLUMN = "FOUND";

    public static final String ALIAS = "ABU";

    /**
     * Names are wrapped in single quotes, which SQLite accepts as identifiers here; the format
     * arguments fill the %s slots in order, so a column added to one list must be added to the
     * other at the same position.
     */
    public static final String SQL_CREATE_TABLE_IF_NOT_EXIST =
            String.format(
                    "CREATE TABLE IF NOT EXISTS '%s' " +
                            "('%s' INTEGER PRIMARY KEY, " +
                            "'%s' INTEGER, " +
                            "'%s' TEXT, " +
                            "'%s' INTEGER, " +
                            "'%s' TEXT, " +
                            "'%s' INTEGER, " +
                            "'%s' TEXT" +
                            ")",
                    TABLENAME,
                    ID_COLUMN,
                    POSITION_COLUMN,
                    WORD_COLUMN,
                    LEVEL_COLUMN,
                    COORDINATES_COLUMN,
                    LOCALE_COLUMN,
                    FOUND_COLUMN
            );
}
