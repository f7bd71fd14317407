/*
 * Holds one player profile read from the downloaded tags JSON by Gson, with short keys mapped
 * through SerializedName. Gson builds it through the implicit no-argument constructor, so the
 * initializers below run first and only keys present in the JSON overwrite them. Each numeric
 * setting therefore falls back to its app resource default when omitted, while the name stays null
 * and the percent stays 0. Building one needs AppController's instance to be available.
 */
package com.lanrevio.pic.the.words.common.profile;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;

public class Profile {
    @SerializedName("n")
    private String mName;
    /**
     * Selection weight in percent of this profile; ProfileManager adds these up into cumulative
     * bounds.
     */
    @SerializedName("p")
    private int mPercent;
    @SerializedName("ii")
    private int mInitialHints = AppController.getInstance().getResources().getInteger(R.integer.default_initial_hint);
    @SerializedName("bra")
    private int mBonusRewardAmount = AppController.getInstance().getResources().getInteger(R.integer.default_bonus_reward_amount);
    @SerializedName("brp")
    private int mBonusRewardPeriodicity = AppController.getInstance().getResources().getInteger(R.integer.default_bonus_reward_periodicity);
    @SerializedName("irp")
    private int mRateRewardAmount = AppController.getInstance().getResources().getInteger(R.integer.default_rate_reward_amount);

    public String getName() {
        return mName;
    }

    public int getPercent() {
        return mPercent;
    }

    public int getInitialHints() {
        return mInitialHints;
    }

    public int getBonusRewardAmount() {
        return mBonusRewardAmount;
    }

    public int getBonusRewardPeriodicity() {
        return mBonusRewardPeriodicity;
    }

    public int getRateRewardAmount() {
        return mRateRewardAmount;
    }
}
