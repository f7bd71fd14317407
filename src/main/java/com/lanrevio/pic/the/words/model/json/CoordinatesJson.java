/*
 * Gson fills both fields from the "x" and "y" keys. A missing key leaves the field at 0.
 */
package com.lanrevio.pic.the.words.model.json;

import com.google.gson.annotations.SerializedName;

/**
 * Position of one letter of an answer, in half-token grid units over the picture.
 */
public class CoordinatesJson
{
    @SerializedName("x")
    protected int mX;
    @SerializedName("y")
    protected int mY;

    public int getX()
    {
        return mX;
    }

    public int getY()
    {
        return mY;
    }
}
