package com.lanrevio.pic.the.words.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Level entry parsed by Gson from the keys "i", "p" and "im"; the image is held as an int.
 */
public class LevelJson
{
    @SerializedName("i")
    protected int mIdentifier;
    @SerializedName("p")
    protected int mPosition;
    @SerializedName("im")
    protected int mImage;
    /**
     * Has no short key. DataJson.addLevelData overwrites it with the id of the locale file the
     * level was read from.
     */
    protected int mLocale;
    /**
     * Has no short key. Starts empty, so a level read without answers holds an empty list.
     */
    protected ArrayList<AnswerJson> mAnswers = new ArrayList<>();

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
     * Get position
     *
     * @return position
     */
    public int getPosition()
    {
        return mPosition;
    }

    /**
     * Set position
     *
     * @param position position
     */
    public void setPosition(int position)
    {
        mPosition = position;
    }

    /**
     * Get image
     *
     * @return image
     */
    public int getImage()
    {
        return mImage;
    }

    /**
     * Set image
     *
     * @param image image
     */
    public void setImage(int image)
    {
        mImage = image;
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
     * Get answers
     *
     * @return answers
     */
    public ArrayList<AnswerJson> getAnswers()
    {
        return mAnswers;
    }

    /**
     * Set answers
     *
     * @param answers answers
     */
    public void setAnswers(ArrayList<AnswerJson> answers)
    {
        mAnswers = answers;
    }
}
