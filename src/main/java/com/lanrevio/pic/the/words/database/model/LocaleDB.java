/*
 * Names the LOCALE table and builds its DDL. ID_BASE defaults to NULL and is a foreign key to this
 * same table's _id, so a locale row can point to another locale row. The provider binds NULL for a
 * missing ID_BASE or REGION, and all other columns are required on insert.
 */
package com.lanrevio.pic.the.words.database.model;

public class LocaleDB {
    public static final String TABLENAME = "LOCALE";

    public static final String ID_COLUMN = "_id";
    public static final String ID_BASE_COLUMN = "ID_BASE";
    public static final String ISO_COLUMN = "ISO";
    public static final String LANGUAGE_COLUMN = "LANGUAGE";
    public static final String REGION_COLUMN = "REGION";
    public static final String POSITION_COLUMN = "POSITION";

    public static final String ALIAS = "L";

    /**
     * Indexed slots let %1$s and %2$s be reused in the self-referencing FOREIGN KEY clause; the
     * column arguments must stay in slot order 2 to 7.
     */
    public static final String SQL_CREATE_TABLE =
            String.format(
                    "CREATE TABLE '%1$s' " +
                    "('%2$s' INTEGER PRIMARY KEY, " +
                    "'%3$s' INTEGER DEFAULT NULL, " +
                    "'%4$s' TEXT, " +
                    "'%5$s' TEXT, " +
                    "'%6$s' TEXT, " +
                    "'%7$s' INTEGER, " +
                    "FOREIGN KEY (%3$s) REFERENCES %1$s (%2$s)" +
                    ")",
                    TABLENAME,
                    ID_COLUMN,
                    ID_BASE_COLUMN,
                    ISO_COLUMN,
                    LANGUAGE_COLUMN,
                    REGION_COLUMN,
                    POSITION_COLUMN
            );
}
