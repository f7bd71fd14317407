/*
 * Sends app events through the Facebook AppEventsLogger: session activate and deactivate, profile
 * activation, hint spending, level completion, purchases, tutorial steps, engagement and found
 * words. Every custom event goes through sendAppEventFb, which picks the logEvent overload
 * according to whether a value and parameters were given. logPurchase also triggers
 * logFirstPurchase, and a preference flag in AppController.prefsApp limits that method's event to
 * one send while the flag stays stored.
 */
package com.lanrevio.pic.the.words.manager;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookAnalyticsManager {

    private static final String FIRST_PURCHASE_LOGGED_PREF = "first_purchase_logged";

    public static void activateApp(Activity activity) {
        AppEventsLogger.activateApp(activity);
    }

    public static void deactivateApp(Activity activity) {
        AppEventsLogger.deactivateApp(activity);
    }

    private static void sendAppEventFb(String eventName, double valueToSum, Bundle parameters) {
        AppEventsLogger logger = AppEventsLogger.newLogger(AppController.getInstance());
        // A valueToSum of exactly 0 counts as no value, so for example (0, non-null bundle) goes
        // to logEvent(name, parameters) and a zero sum is never sent.
        if (parameters == null && valueToSum == 0) {
            logger.logEvent(eventName);
        } else if (parameters == null && valueToSum != 0) {
            logger.logEvent(eventName, valueToSum);
        } else if (parameters != null && valueToSum == 0) {
            logger.logEvent(eventName, parameters);
        } else {
            logger.logEvent(eventName, valueToSum, parameters);
        }
    }

    private static void sendAppEventFb(String eventName, Bundle parameters) {
        sendAppEventFb(eventName, 0, parameters);
    }

    public static void logActivateProfile() {
        Bundle args = new Bundle(1);
        args.putString("profile", ProfileManager.getName());
        sendAppEventFb("ActivateProfile", args);
    }

    public static void logSpendHintCredit() {
        // Each call logs a sum of 1, whatever number of hints the caller debited.
        logSpendCredit("hint", 1);
    }

    private static void logSpendCredit(String contentId, int valueToSum) {
        Bundle args = new Bundle(2);
        args.putString("fb_content_id", contentId);
        args.putString("fb_content_type", "currency");
        sendAppEventFb("fb_mobile_spent_credits", valueToSum, args);
    }

    public static void logLevelAchieved(int position, int idBackend, int countJoker) {
        Bundle args = new Bundle(1);
        // With position 3 and a game locale whose ISO is "fr", this gives "Level 3 - fr"; the
        // Bundle capacity of 1 is only an initial size, so the four entries still fit.
        args.putString("fb_level",
                String.format(Locale.getDefault(), "Level %d - %s", position, GameSettingsManager.getGameLocale().getIso()));
        args.putString("identifier", String.valueOf(idBackend));
        args.putInt("position", position);

        args.putInt("jokers", countJoker);

        sendAppEventFb("fb_mobile_level_achieved", args);
    }

    public static void logPurchase(String productId, float price, String currency) {
        // Prices and currencies come from the SKU cache, whose defaults are 0 and null, so a
        // purchase without cached details is not logged at all, and neither is the first-purchase
        // event.
        if (currency != null && price != 0) {
            AppEventsLogger.newLogger(AppController.getInstance()).logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
            logFirstPurchase(productId, price, currency);
        }
    }

    public static void logFirstPurchase(String productId, float price, String currency) {
        // Log only once, on the first purchase
        if (!AppController.prefsApp.getBoolean(FIRST_PURCHASE_LOGGED_PREF, false)) {
            Bundle params = new Bundle(5);
            params.putString("fb_success", "1");
            params.putString("fb_content_id", productId);
            params.putString("fb_content_type", "in-app");
            params.putString("fb_currency", currency);
            params.putInt("fb_num_items", 1);

            // The float price widens to the double valueToSum, so a non-zero price takes the
            // value-plus-parameters branch.
            sendAppEventFb("fb_mobile_add_payment_info", price, params);

            // The flag is written only after the event is sent and is committed synchronously, so
            // later calls skip this block.
            AppController.editorApp.putBoolean(FIRST_PURCHASE_LOGGED_PREF, true).commit();
        }
    }

    public static void logTutorialProposition() {
        Bundle args = new Bundle(2);
        args.putString("fb_content_id", "answer");
        args.putString("fb_success", "1");
        sendAppEventFb("fb_mobile_tutorial_completion", args);
    }

    public static void logTutorialHint() {
        Bundle args = new Bundle(2);
        args.putString("fb_content_id", "hint");
        args.putString("fb_success", "1");
        sendAppEventFb("fb_mobile_tutorial_completion", args);
    }

    public static void logEngagedUser() {
        Bundle args = new Bundle(1);
        args.putString("fb_description", "engaged_user");
        sendAppEventFb("fb_mobile_achievement_unlocked", args);
    }

    public static void logFoundWord(String userAnswer) {
        Bundle args = new Bundle(1);
        args.putString("answer", userAnswer);
        sendAppEventFb("FoundWord", args);
    }
}
