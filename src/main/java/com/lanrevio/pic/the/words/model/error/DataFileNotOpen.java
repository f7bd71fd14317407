/*
 * Error with code 1 that carries the caller's message, for example an asset path that could not be
 * opened.
 */
package com.lanrevio.pic.the.words.model.error;

public class DataFileNotOpen extends AppError
{
    public DataFileNotOpen(String errorMessage)
    {
        super(1, errorMessage);
    }
}
