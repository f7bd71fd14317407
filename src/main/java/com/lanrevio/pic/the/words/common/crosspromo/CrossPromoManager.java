/*
 * Reads the tags JSON saved by TagsManager and returns the first promo whose app is not installed
 * on the device. A single boolean in the app preferences gates the offer. CrossPromo.setDisplayed
 * sets it and unlockDisplayedCrossPromo clears it, so getCrossPromo returns null between those two
 * calls.
 */
package com.lanrevio.pic.the.words.common.crosspromo;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.common.tag.Tag;
import com.lanrevio.pic.the.words.common.tag.TagsManager;
import com.lanrevio.pic.the.words.util.AppUtils;

/**
 * Picks the promo to show from the stored tags. Once one is displayed, none is offered until the
 * app is left.
 */
public class CrossPromoManager {
    /**
     * While this preference is true, getCrossPromo returns null without parsing the tags.
     */
    private static final String PREF_CROSS_PROMO_DISPLAYED = "cross_promo_displayed";

    /**
     * The first listed promo whose app is not installed, or null when one was already displayed,
     * no tags are stored or none fits.
     */
    public static CrossPromo getCrossPromo() {
        if (!AppController.prefsApp.getBoolean(PREF_CROSS_PROMO_DISPLAYED, false)) {
            try {
                // Gson returns null for the empty string stored when no tags were downloaded.
                Tag tag = new Gson().fromJson(TagsManager.getTags(), Tag.class);
                if (tag != null && tag.getCrossPromos() != null) {
                    for (CrossPromo crossPromo : tag.getCrossPromos()) {
                        // Promos are tried in list order. For example, with promos for apps A and
                        // B where A is installed, B is returned.
                        if (!AppUtils.isAppInstalled(crossPromo.getPackageName())) {
                            return crossPromo;
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static void lockCrossPromo() {
        // commit writes synchronously, so the lock is on disk before this returns.
        AppController.editorApp.putBoolean(PREF_CROSS_PROMO_DISPLAYED, true).commit();
    }

    public static void unlockDisplayedCrossPromo() {
        AppController.editorApp.putBoolean(PREF_CROSS_PROMO_DISPLAYED, false).commit();
    }
}
