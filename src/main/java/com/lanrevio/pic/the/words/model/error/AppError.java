/*
 * Plain code-and-message pair. The fields are protected so subclasses can set them directly.
 */
package com.lanrevio.pic.the.words.model.error;

/**
 * Error returned, not thrown, by LoadGameDataTask. Each subclass fixes its code.
 */
public class AppError
{
    protected int mCode;
    protected String mMessage;

    public AppError(int code, String message)
    {
        mCode = code;
        mMessage = message;
    }

    public int getCode()
    {
        return mCode;
    }

    public String getMessage()
    {
        return mMessage;
    }
}
