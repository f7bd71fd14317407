/*
 * Error with code 4 and a fixed message, returned when the task's Context is gone.
 */
package com.lanrevio.pic.the.words.model.error;

public class ContextLost extends AppError
{
    public ContextLost()
    {
        super(4, "Context is lost.");
    }
}
