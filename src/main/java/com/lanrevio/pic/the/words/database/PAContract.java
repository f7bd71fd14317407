/*
 * Holds the URIs and path names shared with the app's content provider: paths are joined onto
 * BASE_CONTENT_URI, as DatabaseManager does with PATH_ALL. Also holds a table list with aliases.
 */
package com.lanrevio.pic.the.words.database;

import android.net.Uri;

public class PAContract {

    public static final String CONTENT_AUTHORITY = "com.lanrevio.pic.the.words.app";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_LOCALES = "locales";
    public static final String PATH_IMAGES = "images";
    public static final String PATH_LEVELS = "levels";
    public static final String PATH_LEVEL_PROGRESSION = "level_progression";
    public static final String PATH_LEVELS_PROGRESSION = "levels_progression";
    public static final String PATH_ANSWERS = "answers";
    public static final String PATH_ANSWERS_BACK_UP = "answers_back_up";
    public static final String PATH_ALL = "all";

    /**
     * Evaluates to "LEVEL LVL, LEVEL_PROGRESSION LVLP": the LEVEL and LEVEL_PROGRESSION tables
     * with their aliases LVL and LVLP.
     */
    public static final String LEVEL_PROGRESSION = String.format("%1$s %2$s, %3$s %4$s", "LEVEL", "LVL", "LEVEL_PROGRESSION", "LVLP");
}
