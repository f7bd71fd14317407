/*
 * Keeps the player's hint balance in the player preferences, starting from the profile's initial
 * hint count until a value is written, and debits or credits it with synchronous commits.
 */
package com.lanrevio.pic.the.words.manager;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;

public class PlayerManager {

    private static final String HINTS_PREF = "hints";

    public static int getHints() {

        return AppController.prefsPlayer.getInt(HINTS_PREF,
                ProfileManager.getInitialHints());
    }

    public static boolean canDebitHints(int count) {

        return getHints() >= count;
    }

    /**
     * Returns false without logging when the balance is below count; for example, 12 hints and a
     * count of 3 logs one spend event and stores 9.
     */
    public static boolean debitHints(int count) {
        boolean result = false;

        // Test if enough hints
        if (canDebitHints(count)) {

            // Log the hint usage
            FacebookAnalyticsManager.logSpendHintCredit();

            // Debit the hints
            result = AppController.editorPlayer.
                    putInt(HINTS_PREF,
                    getHints() - count)
                    .commit();
        }
        return result;
    }

    public static void creditHints(int count) {
        AppController.editorPlayer.
                putInt(HINTS_PREF,
                        getHints() + count)
                .commit();
    }
}
