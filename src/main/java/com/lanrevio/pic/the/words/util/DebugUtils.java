/*
 * Holds one debug helper whose export call returns an empty string for any database name.
 */
package com.lanrevio.pic.the.words.util;

public class DebugUtils {


    public static String exportDatabase(String databaseName) {

        return "";
    }
}
