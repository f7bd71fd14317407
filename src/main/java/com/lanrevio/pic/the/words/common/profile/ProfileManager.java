/*
 * Picks one profile per install by weighted random draw from the cached tags and stores its
 * settings in the player preferences. Every public getter first calls selectProfileIfNecessary, so
 * the draw happens lazily on first read, or when TagsManager saves fresh tags. The draw happens
 * only once: the selected flag is set even when no tags exist or parsing fails. After that, the
 * getters only read stored values and fall back to resource defaults or "Default".
 */
package com.lanrevio.pic.the.words.common.profile;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.common.tag.Tag;
import com.lanrevio.pic.the.words.common.tag.TagsManager;
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileManager {
    /**
     * Once true, no later draw happens, even after new tags are downloaded.
     */
    private static final String PROFILE_IS_SELECTED = "profile_is_selected";
    private static final String PROFILE_NAME = "profile_name";
    /**
     * These keys match the JSON names used in Profile, but here they are preference keys.
     */
    private static final String PROFILE_INITIAL_HINTS = "ii";
    private static final String PROFILE_BONUS_REWARD_AMOUNT = "bra";
    private static final String PROFILE_BONUS_REWARD_PERIODICITY = "brp";
    private static final String PROFILE_RATE_REWARD_AMOUNT = "irp";

    public static boolean profileIsSelected() {
        return AppController.prefsPlayer.getBoolean(PROFILE_IS_SELECTED, false);
    }

    public static void setProfileSelected() {
        AppController.editorPlayer.putBoolean(PROFILE_IS_SELECTED, true).commit();
    }

    /**
     * Does nothing once a profile is marked selected. Otherwise it parses the cached tags, draws a
     * profile and persists its values. Errors are swallowed but still mark the selection, so a bad
     * payload is not retried on every getter call.
     */
    public static void selectProfileIfNecessary() {
        try {
            if (!profileIsSelected()) {
                Tag tag = null;
                String jsonTag = TagsManager.getTags();
                if (jsonTag != null && !jsonTag.isEmpty()) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    tag = gson.fromJson(jsonTag, Tag.class);
                }
                if (tag != null && tag.getProfiles() != null) {
                    List<Profile> profileList = tag.getProfiles();
                    // Cumulative upper bounds: percents 30 and 50 give [30, 80].
                    List<Integer> percentList = new ArrayList<Integer>();
                    int totalPercent = 0;
                    for (Profile p : profileList) {
                        totalPercent += p.getPercent();
                        percentList.add(totalPercent);
                    }
                    // When the percents sum below 100, an extra bound of 100 stands for "no
                    // profile". An empty profile list gives just [100].
                    if (100 - totalPercent > 0) {
                        // compléter par unknown
                        percentList.add(100);
                    }
                    // Draws 0..99. With [30, 80, 100], draws 0-29 pick the first
                    // profile, 30-79 the second and 80-99 the remainder.
                    int selectedPercent = new Random().nextInt(100);
                    // Any draw matches some bound: either 100 was appended, or the last bound is
                    // already at least 100.
                    int indexSelected = 0;
                    for (int i = 0; i < percentList.size(); i++) {
                        if (selectedPercent < percentList.get(i)) {
                            indexSelected = i;
                            break;
                        }
                    }
                    // The appended bucket has index profileList.size(). Choosing it stores
                    // nothing, so the getters return their defaults.
                    if (indexSelected <= profileList.size() - 1) {
                        setName(profileList.get(indexSelected).getName());
                        setInitialHints(profileList.get(indexSelected).getInitialHints());
                        setBonusRewardAmount(profileList.get(indexSelected).getBonusRewardAmount());
                        setBonusRewardPeriodicity(profileList.get(indexSelected).getBonusRewardPeriodicity());
                        setRateRewardAmount(profileList.get(indexSelected).getRateRewardAmount());
                    }
                }
                // Reached also when there are no tags yet. The first getter called before any
                // download therefore fixes the install on defaults for good.
                setProfileSelected();
                FacebookAnalyticsManager.logActivateProfile();
                // getName is safe to call here: the flag was just set, so its own
                // selectProfileIfNecessary call returns at once rather than recursing.
                AppLog.d("[PROFILE] profile selected: " + getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
            setProfileSelected();
            FacebookAnalyticsManager.logActivateProfile();
        }
    }

    /**
     * Returns "Default" when no profile was chosen or the chosen profile had no name in the JSON.
     */
    public static String getName() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getString(PROFILE_NAME, "Default");
    }

    private static void setName(String name) {
        AppController.editorPlayer.putString(PROFILE_NAME, name).commit();
    }

    public static int getInitialHints() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_INITIAL_HINTS, AppController.getInstance().getResources().getInteger(R.integer.default_initial_hint));
    }

    private static void setInitialHints (int initialHints) {
        AppController.editorPlayer.putInt(PROFILE_INITIAL_HINTS, initialHints).commit();
    }

    public static int getBonusRewardAmount() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_BONUS_REWARD_AMOUNT, AppController.getInstance().getResources().getInteger(R.integer.default_bonus_reward_amount));
    }

    private static void setBonusRewardAmount (int bonusRewardAmount) {
        AppController.editorPlayer.putInt(PROFILE_BONUS_REWARD_AMOUNT, bonusRewardAmount).commit();
    }

    public static int getBonusRewardPeriodicity() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_BONUS_REWARD_PERIODICITY, AppController.getInstance().getResources().getInteger(R.integer.default_bonus_reward_periodicity));
    }

    private static void setBonusRewardPeriodicity (int bonusRewardPeriodicity) {
        AppController.editorPlayer.putInt(PROFILE_BONUS_REWARD_PERIODICITY, bonusRewardPeriodicity).commit();
    }

    public static int getRateRewardAmount() {
        selectProfileIfNecessary();
        return AppController.prefsPlayer.getInt(PROFILE_RATE_REWARD_AMOUNT, AppController.getInstance().getResources().getInteger(R.integer.default_rate_reward_amount));
    }

    private static void setRateRewardAmount (int rateRewardAmount) {
        AppController.editorPlayer.putInt(PROFILE_RATE_REWARD_AMOUNT, rateRewardAmount).commit();
    }
}
