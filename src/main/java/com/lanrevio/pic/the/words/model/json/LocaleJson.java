package com.lanrevio.pic.the.words.model.json;

import com.google.gson.annotations.SerializedName;

/**
 * Locale entry from the common file. "c" holds a hyphenated tag such as "fr-FR", and "p" holds the
 * base locale id.
 */
public class LocaleJson
{
    @SerializedName("i")
    protected int mIdentifier;
    @SerializedName("p")
    protected int mIdBase;
    @SerializedName("c")
    protected String mIso;
    @SerializedName("l")
    protected String mLanguage;
    @SerializedName("r")
    protected String mCountry;

    /**
     * Instantiates a new Locale json.
     *
     * @param id       the id
     * @param idBase   base id
     * @param iso      the iso name
     * @param language the language name
     * @param country  the country name
     */
    public LocaleJson(int id, int idBase, String iso, String language, String country)
    {
        mIdentifier = id;
        mIdBase = idBase;
        mIso = iso;
        mLanguage = language;
        mCountry = country;
    }

    /**
     * Get id
     *
     * @return id
     */
    public int getId()
    {
        return mIdentifier;
    }

    /**
     * Get iso
     *
     * @return iso
     */
    public String getIso()
    {
        return mIso;
    }

    /**
     * Get language
     *
     * @return language
     */
    public String getLanguage()
    {
        return mLanguage;
    }

    /**
     * Get country
     *
     * @return country
     */
    public String getCountry()
    {
        return mCountry;
    }

    /**
     * Get base id
     *
     * @return base id
     */
    public int getIdBase()
    {
        return mIdBase;
    }

    /**
     * Get iso language
     *
     * @return the iso language
     */
    public String getIsoLanguage()
    {
        // Takes the part before the first hyphen: "fr-FR" gives "fr", and "fr" alone also gives
        // "fr".
        return mIso.split("-")[0];
    }

    /**
     * Get iso country
     *
     * @return the iso country
     */
    public String getIsoCountry()
    {
        String[] iso = mIso.split("-");
        // A tag without a hyphen gets "WW": "fr" gives "WW", while "fr-FR" gives "FR".
        return iso.length == 1 ? "WW" : iso[1];
    }
}
