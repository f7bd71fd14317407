/*
 * Error with code 2 and a fixed message, returned when inserting the loaded data fails.
 */
package com.lanrevio.pic.the.words.model.error;

public class InsertDataError extends AppError
{
    public InsertDataError()
    {
        super(2, "Error when insert data.");
    }
}
