package com.lanrevio.pic.the.words.model.json;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Shape shared by the common file and the per-locale files. Locales, images, levels and answers
 * sit under the keys "l", "im", "lvl" and "a".
 */
public class DataJson
{
    @SerializedName("l")
    private ArrayList<LocaleJson> mLocaleData = new ArrayList<>();
    @SerializedName("im")
    private ArrayList<ImageJson> mImageData = new ArrayList<>();
    @SerializedName("lvl")
    private ArrayList<LevelJson> mLevelData = new ArrayList<>();
    @SerializedName("a")
    private ArrayList<AnswerJson> mAnswerData = new ArrayList<>();

    /**
     * Instantiates a new data json
     *
     */
    public DataJson()
    {
    }

    /**
     * Get locale data
     *
     * @return locale data
     */
    public ArrayList<LocaleJson> getLocaleData()
    {
        // Returns the live list, so changes made by callers change this object.
        return mLocaleData;
    }

    /**
     * Get image data
     *
     * @return image data
     */
    public ArrayList<ImageJson> getImageData()
    {
        return mImageData;
    }

    /**
     * Get levels data
     *
     * @return levels data
     */
    public ArrayList<LevelJson> getLevelData()
    {
        return mLevelData;
    }

    /**
     * Get answers data
     *
     * @return answers data
     */
    public ArrayList<AnswerJson> getAnswerData()
    {
        return mAnswerData;
    }

    /**
     * Clear locale data
     */
    public void clearLocaleData()
    {
        mLocaleData.clear();
    }

    /**
     * Clear image data
     */
    public void clearImageData()
    {
        mImageData.clear();
    }

    /**
     * Clear levels data
     */
    public void clearLevelData()
    {
        mLevelData.clear();
    }

    /**
     * Clear answers data
     */
    public void clearAnswerData()
    {
        mAnswerData.clear();
    }

    /**
     * Add levels data
     *
     * @param levelData  levels data
     * @param localeId locale id assigned to the levels
     */
    public void addLevelData(ArrayList<LevelJson> levelData, int localeId)
    {
        // Level JSON carries no short locale key, so each level is tagged before merging. The
        // passed objects are modified in place and then shared with this list.
        for (LevelJson level : levelData)
        {
            level.setLocale(localeId);
        }
        mLevelData.addAll(levelData);
    }

    /**
     * Add answers data
     *
     * @param answerData answers data
     * @param localeId locale id assigned to the answers
     */
    public void addAnswerData(ArrayList<AnswerJson> answerData, int localeId)
    {
        // Same tagging as addLevelData; the passed answers are changed in place.
        for (AnswerJson answer : answerData)
        {
            answer.setLocale(localeId);
        }
        mAnswerData.addAll(answerData);
    }
}
