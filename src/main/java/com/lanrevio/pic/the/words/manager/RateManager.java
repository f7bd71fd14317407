/*
 * Decides when to offer the rate dialog and stores the player's choice in app preferences; once
 * either flag is saved, canDisplayRateDialog returns false from then on.
 */
package com.lanrevio.pic.the.words.manager;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;

public class RateManager {

	private static final String PREF_HAVE_ALREADY_RATE = "have_already_rate";
	private static final String PREF_NO_WANT_RATE = "not_want_rate";

	public static boolean canDisplayRateDialog(int nbLevelPlayed) {
		boolean value = false;
		// With neither flag set, 10, 20 and 40 levels played give true, while 30 gives false.
		if (!AppController.prefsApp.getBoolean(PREF_HAVE_ALREADY_RATE, false) && !AppController.prefsApp.getBoolean(PREF_NO_WANT_RATE, false)) {

			// Show it the first time after 10 levels, then every 20 levels

			if (nbLevelPlayed == 10 || nbLevelPlayed % 20 == 0) {
				value = true;
			}
		}
		return value;
	}

	public static void setRateApp() {
		// Rating credits the profile's reward hints first, then saves the flag with a synchronous
		// commit.
		PlayerManager.creditHints(ProfileManager.getRateRewardAmount());
		AppController.editorApp.putBoolean(PREF_HAVE_ALREADY_RATE, true).commit();
	}

	public static void setNoWantRate() {
		AppController.editorApp.putBoolean(PREF_NO_WANT_RATE, true).commit();
	}

}
