package com.lanrevio.pic.the.words.model.json;

import com.google.gson.annotations.SerializedName;

public class ImageJson
{
    @SerializedName("i")
    protected int mIdentifier;
    @SerializedName("c")
    protected String mCopyright;

    /**
     * Get identifier
     *
     * @return identifier
     */
    public int getId()
    {
        return mIdentifier;
    }

    /**
     * Set identifier
     *
     * @param id identifier
     */
    public void setId(int id)
    {
        mIdentifier = id;
    }

    /**
     * Get copyright
     *
     * @return copyright
     */
    public String getCopyright()
    {
        return mCopyright;
    }

    /**
     * Set copyright
     *
     * @param copyright copyright
     */
    public void setCopyright(String copyright)
    {
        mCopyright = copyright;
    }
}
