/*
 * Names the LEVEL table and its columns and builds its CREATE TABLE statement. Every column is
 * INTEGER, so the text values the provider binds on insert are stored as integers when numeric.
 * The table has no IF NOT EXISTS guard and is emptied by the provider's "all" delete.
 */
package com.lanrevio.pic.the.words.database.model;

public class LevelDB {
    public static final String TABLENAME = "LEVEL";

    public static final String ID_COLUMN = "_id";
    public static final String POSITION_COLUMN = "POSITION";
    public static final String LOCALE_COLUMN = "LOCALE";
    public static final String IMAGE_COLUMN = "IMAGE";

    public static final String ALIAS = "LVL";

    public static final String SQL_CREATE_TABLE =
            String.format(
                    "CREATE TABLE '%s' " +
                            "('%s' INTEGER PRIMARY KEY, " +
                            "'%s' INTEGER, " +
                            "'%s' INTEGER, " +
                            "'%s' INTEGER)",
                    TABLENAME,
                    ID_COLUMN,
                    POSITION_COLUMN,
                    LOCALE_COLUMN,
                    IMAGE_COLUMN
                );
}
