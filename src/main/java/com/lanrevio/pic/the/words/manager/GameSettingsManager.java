/*
 * Persists two game settings in AppController's app preferences: the game locale, stored as a Gson
 * JSON string of LocaleJson, and a sound-effects switch that defaults to on. setDefaultGameLocale
 * picks a first locale from a supplied list only when none is stored yet. The id getters fall back
 * to INVALID_LOCALE_ID when nothing has been saved.
 */
package com.lanrevio.pic.the.words.manager;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.model.json.LocaleJson;

import java.util.ArrayList;
import java.util.Locale;

public class GameSettingsManager {

    private static final String LOCALE_GAME_PREF           = "settings_locale_game";

    public static final int INVALID_LOCALE_ID = -1;

    @Nullable
    public static LocaleJson getGameLocale() {
        LocaleJson result = null;
        // An absent key means no locale has been chosen yet, and the method returns null instead
        // of parsing.
        if (AppController.prefsApp.getString(LOCALE_GAME_PREF, null) != null) {
            Gson mGson = new Gson();
            result = mGson.fromJson(AppController.prefsApp.getString(LOCALE_GAME_PREF, null),
                    LocaleJson.class);
        }
        return result;
    }

    public static boolean setGameLocale(LocaleJson locale) {
        Gson mGson = new Gson();
        return AppController.editorApp
                .putString(LOCALE_GAME_PREF, mGson.toJson(locale))
                .commit();
    }

    public static int getIdGameLocale() {
        LocaleJson gameLocale = getGameLocale();
        // Gives -1 (INVALID_LOCALE_ID) before any locale is stored; callers must treat that as no
        // selection.
        return gameLocale == null? INVALID_LOCALE_ID: getGameLocale().getId();
    }
    public static int getBaseIdGameLocale() {
        LocaleJson gameLocale = getGameLocale();
        return gameLocale == null? INVALID_LOCALE_ID: getGameLocale().getIdBase();
    }

    public static void setDefaultGameLocale(ArrayList<LocaleJson> localeArrayList) {
        // Runs only when a locale is missing, so a stored choice is never overwritten here.
        if (getGameLocale() == null) {
            String deviceLanguageISO2 = Locale.getDefault().getLanguage();
            String deviceCountryISO2 = Locale.getDefault().getCountry();

            LocaleJson defaultDeviceLanguageLocale = null;
            LocaleJson defaultEnLanguageLocale = null;
            for (LocaleJson current : localeArrayList) {
                // Test the locale for the country
                String[] currentSplit = current.getIso().split("-");

                // Entries shaped "language-country" are tried for an exact device match and win at
                // once; single-part entries are remembered as fallbacks, and entries with more
                // parts are ignored.
                if (currentSplit.length == 2) {
                    String currentLanguageISO2 = currentSplit[0];
                    String currentCountryISO2 = currentSplit[1];
                    if (currentLanguageISO2.equalsIgnoreCase(deviceLanguageISO2) && currentCountryISO2.equalsIgnoreCase(deviceCountryISO2)) {
                        setGameLocale(current);
                        return;
                    }
                } else if (currentSplit.length == 1) {
                    String currentLanguageISO2 = currentSplit[0];

                    // Test en language, in case the device locale is not found
                    if (currentLanguageISO2.equalsIgnoreCase("en")) {
                        defaultEnLanguageLocale = current;
                    }

                    // Test the locale for the language only
                    if (currentLanguageISO2.equalsIgnoreCase(deviceLanguageISO2)) {
                        // A later language-only match replaces an earlier one. Example: on a fr_CA
                        // device with entries fr-FR, fr and en, this stores fr, because fr-FR
                        // fails on the country.
                        defaultDeviceLanguageLocale = current;
                    }
                }
            }

            // Fall back to the device language, then to English
            if (defaultDeviceLanguageLocale != null) {
                setGameLocale(defaultDeviceLanguageLocale);
            } else if (defaultEnLanguageLocale != null) {
                // When neither the device language nor en appears, nothing is stored and
                // getGameLocale keeps returning null.
                setGameLocale(defaultEnLanguageLocale);
            }
        }
    }

    /**
     *
     * true: sound effects On
     * false: sound effects Off
     *
     */
    private static final String SOUND_EFFECTS_STATE_PREF = "sound_effects_state";

    public static boolean getSoundEffectsState() {
        return AppController.prefsApp.getBoolean(SOUND_EFFECTS_STATE_PREF, true);
    }

    public static boolean changeSoundEffectsState() {

        AppController.editorApp
                .putBoolean(SOUND_EFFECTS_STATE_PREF, !getSoundEffectsState())
                .commit();

        // Flips the stored flag and then reads it back, so the result is the new state (true after
        // turning sounds on).
        return getSoundEffectsState();
    }
}
