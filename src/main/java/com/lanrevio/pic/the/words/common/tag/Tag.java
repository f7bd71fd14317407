/*
 * Gson model of the cached tags JSON: profiles under key "p" and cross-promos under key "3". A
 * list is null when its key is absent.
 */
package com.lanrevio.pic.the.words.common.tag;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.pic.the.words.common.crosspromo.CrossPromo;
import com.lanrevio.pic.the.words.common.profile.Profile;

import java.util.ArrayList;

public class Tag {
    @SerializedName("p")
    private ArrayList<Profile> mProfiles;
    @SerializedName("3")
    private ArrayList<CrossPromo> mCrossPromos;

    public ArrayList<Profile> getProfiles() {
        return mProfiles;
    }

    public ArrayList<CrossPromo> getCrossPromos() {
        return mCrossPromos;
    }
}
