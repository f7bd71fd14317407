package com.lanrevio.pic.the.words.database.model;

/**
 * _id is INTEGER PRIMARY KEY, so the ids supplied on insert become the row ids.
 */
public class ImageDB {
    public static final String TABLENAME = "IMAGE";

    public static final String ID_COLUMN = "_id";
    public static final String COPYRIGHT_COLUMN = "COPYRIGHT";

    public static final String ALIAS = "I";

    public static final String SQL_CREATE_TABLE =
            String.format(
                    "CREATE TABLE '%s' " +
                            "('%s' INTEGER PRIMARY KEY, " +
                            "'%s' TEXT)",
                    TABLENAME,
                    ID_COLUMN,
                    COPYRIGHT_COLUMN
                    );
}
