/*
 * Defines the four hint-pack product ids and the number of hints each grants, turns a completed
 * purchase into credited hints, and caches price details for each product in app preferences.
 * consumeInApp looks the pack up in a lazily built map from id to hint count. It then credits
 * PlayerManager, sets the paid-user flag and logs the purchase with the price and currency stored
 * earlier by cacheSkuDetails.
 */
package com.lanrevio.pic.the.words.manager;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.util.AppLog;

import java.util.HashMap;

public class InAppManager {

    public static final String PREFIX_INAPP_ID_HINTS       = "com.lanrevio.pic.the.words.products.hints";

    /**
     * Each id is the prefix plus a tier suffix, so tier 1 becomes PREFIX_INAPP_ID_HINTS followed
     * by ".tier_1".
     */
    public static final String INAPP_ID_HINTS_TIER_1 = String.format("%s.tier_1", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_2 = String.format("%s.tier_2", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_3 = String.format("%s.tier_3", PREFIX_INAPP_ID_HINTS);
    public static final String INAPP_ID_HINTS_TIER_4 = String.format("%s.tier_4", PREFIX_INAPP_ID_HINTS);

    public static final int VALUE_HINTS_TIER_1 = 12;
    public static final int VALUE_HINTS_TIER_2 = 36;
    public static final int VALUE_HINTS_TIER_3 = 90;
    public static final int VALUE_HINTS_TIER_4 = 240;

    private static HashMap<String, Integer> mInAppIdValueMap;
    private static void initInAppIdValueMap() {
        // Built on first use by getInAppIdValueMap or consumeInApp, then reused; it holds exactly
        // the four tiers.
        if (mInAppIdValueMap == null) {
            mInAppIdValueMap = new HashMap<>(4);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_1, VALUE_HINTS_TIER_1);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_2, VALUE_HINTS_TIER_2);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_3, VALUE_HINTS_TIER_3);
            mInAppIdValueMap.put(INAPP_ID_HINTS_TIER_4, VALUE_HINTS_TIER_4);
        }
    }
    public static HashMap<String, Integer> getInAppIdValueMap() {
        initInAppIdValueMap();

        return mInAppIdValueMap;
    }

    public static void consumeInApp(String productId) {
        initInAppIdValueMap();

        // An id outside the four tiers yields null, and unboxing it into int throws a
        // NullPointerException before any hints are credited.
        int credit = mInAppIdValueMap.get(productId);
        AppLog.d("credit: " + credit);
        // For the tier 3 id, credit is 90, which is added to the current hint balance.
        PlayerManager.creditHints(credit);
        setPaidUser();

        // Logging reads the cache, so it only reports a purchase whose details were cached
        // beforehand.
        FacebookAnalyticsManager.logPurchase(productId, InAppManager.getPriceFromCache(productId), InAppManager.getCurrencyFromCache(productId));
    }

    /**
     *
     *
     * InApp services
     *
     *
     */
    private static final String INAPP_PRICE_VALUE                    = "price_value_%s";
    private static final String INAPP_PRICE_TEXT                     = "price_text_%s";
    private static final String INAPP_CURRENCY                       = "currency_%s";
    public static void cacheSkuDetails(String productId,
                                       String currency, double price, String priceString) {
        // Keys embed the product id, for example currency_ followed by the id; the price is
        // narrowed to float for storage, and all three values are committed together.
        AppController.editorApp.putString(String.format(INAPP_CURRENCY, productId), currency);
        AppController.editorApp.putFloat(String.format(INAPP_PRICE_VALUE, productId), (float) price);
        AppController.editorApp.putString(String.format(INAPP_PRICE_TEXT, productId), priceString);

        AppController.editorApp.commit();
    }
    public static String getPriceTextFromCache(String productId) {
        // With no cached text, the shop buy label is returned instead of a price.
        String defaultText = AppController.getInstance().getString(R.string.shop_lbl_buy);
        return AppController.prefsApp.getString(String.format(INAPP_PRICE_TEXT, productId), defaultText);
    }
    public static float getPriceFromCache(String productId) {
        return AppController.prefsApp.getFloat(String.format(INAPP_PRICE_VALUE, productId), 0f);
    }
    public static String getCurrencyFromCache(String productId) {
        return AppController.prefsApp.getString(String.format(INAPP_CURRENCY, productId), null);
    }


    /**
     * Check if the user has payed at leat once
     */
    public static final String PREF_IS_PAID_USER = "is_paid_user";
    public static boolean isPaidUser() {
        return AppController.prefsApp.getBoolean(PREF_IS_PAID_USER, false);
    }
    private static void setPaidUser() {
        // Writes only on the first purchase; after that the flag stays true.
        if (!isPaidUser()) {
            AppController.editorApp
                    .putBoolean(PREF_IS_PAID_USER, true)
                    .commit();
        }
    }

    /**
     * Google Play billing public key
     */
    public static String getGGKey() {
        return "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
    }
}
