/*
 * Names the ANSWER table and its six columns and builds its CREATE TABLE statement. Without IF NOT
 * EXISTS, running it on a database that already has the table raises an error. The provider fills
 * this table from bulkInsert rows of the answer type and empties it with the "all" delete, whose
 * return value is this table's deleted-row count.
 */
package com.lanrevio.pic.the.words.database.model;

public class AnswerDB {
    public static final String TABLENAME = "ANSWER";

    public static final String ID_COLUMN = "_id";
    public static final String POSITION_COLUMN = "POSITION";
    public static final String WORD_COLUMN = "WORD";
    public static final String LEVEL_COLUMN = "LEVEL";
    public static final String COORDINATES_COLUMN = "COORDINATES";
    public static final String LOCALE_COLUMN = "LOCALE";

    public static final String ALIAS = "A";

    /**
     * Plain %s slots are filled in argument order, so this argument list must stay in the same
     * order as the column declarations.
     */
    public static final String SQL_CREATE_TABLE =
            String.format(
                    "CREATE TABLE '%s' " +
                            "('%s' INTEGER PRIMARY KEY, " +
                            "'%s' INTEGER, " +
                            "'%s' TEXT, " +
                            "'%s' INTEGER, " +
                            "'%s' TEXT, " +
                            "'%s' INTEGER)",
                    TABLENAME,
                    ID_COLUMN,
                    POSITION_COLUMN,
                    WORD_COLUMN,
                    LEVEL_COLUMN,
                    COORDINATES_COLUMN,
                    LOCALE_COLUMN
            );
}
