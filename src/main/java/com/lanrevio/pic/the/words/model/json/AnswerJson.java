package com.lanrevio.pic.the.words.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer word parsed by Gson from the short JSON keys "i", "w", "lvl" and "c".
 */
public class AnswerJson
{
    @SerializedName("i")
    protected int mIdentifier;
    @SerializedName("w")
    protected String mWord;
    @SerializedName("lvl")
    protected int mLevel;
    /**
     * Has no short key. DataJson.addAnswerData overwrites it with the id of the locale file the
     * answer was read from.
     */
    protected int mLocale;
    /**
     * Starts as an empty list, so an answer without a "c" key holds an empty list rather than
     * null.
     */
    @SerializedName("c")
    protected ArrayList<CoordinatesJson> mCoordinates = new ArrayList<>();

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
     * Get word
     *
     * @return word
     */
    public String getWord()
    {
        return mWord;
    }

    /**
     * Set word
     *
     * @param word word
     */
    public void setWord(String word)
    {
        mWord = word;
    }

    /**
     * Get level
     *
     * @return level
     */
    public int getLevel()
    {
        return mLevel;
    }

    /**
     * Set level
     *
     * @param level level
     */
    public void setLevel(int level)
    {
        mLevel = level;
    }

    /**
     * Get locale
     *
     * @return locale
     */
    public int getLocale()
    {
        return mLocale;
    }

    /**
     * Set locale
     *
     * @param locale locale
     */
    public void setLocale(int locale)
    {
        mLocale = locale;
    }

    /**
     * Get coordinates
     *
     * @return coordinates
     */
    public ArrayList<CoordinatesJson> getCoordinates()
    {
        return mCoordinates;
    }

    /**
     * Set coordinates
     *
     * @param coordinates coordinates
     */
    public void setCoordinates(ArrayList<CoordinatesJson> coordinates)
    {
        mCoordinates = coordinates;
    }
}
