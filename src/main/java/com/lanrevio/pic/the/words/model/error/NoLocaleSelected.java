/*
 * Error with code 5 and a fixed message, returned when no game locale is selected.
 */
package com.lanrevio.pic.the.words.model.error;

public class NoLocaleSelected extends AppError
{
    public NoLocaleSelected()
    {
        super(5, "No locale selected.");
    }
}
