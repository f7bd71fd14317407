/*
 * Plays levels with hints alone and checks the share rewards, when interstitial ads appear, and
 * the analytics events. startAppAfter opens the main screen with some levels already found and
 * adds 10 hints. hintLetters spends one hint per letter, waiting out each hint's animation, and
 * nextLevel validates the level and waits for the next title. The ad and logger counters span the
 * whole run, so each test reads them first and compares against that value.
 */
package com.lanrevio.pic.the.words.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing after a level, the ads of a player who has not paid, and the analytics events. Levels
 * come from data_1.json; the stand-ins keep their counts for the whole run, so tests compare
 * before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAdsTest
{
    @Test
    public void facebookShareSignsInFirstThenCreditsTheReward()
    {
        // With no current token, the share must go through sign-in first.
        AccessToken.setCurrentAccessToken(null);
        GameActivity game = TestHelper.openGame(startAppAfter(2));
        // With two levels found, the level opened spells BOATSEAWAVE, one hint per letter.
        hintLetters(game, "BOATSEAWAVE");
        TestHelper.waitLevelEnd(game, R.id.textViewCongratsReward);
        // Hints are read after the level ends, so only the share reward changes the count below.
        int hints = PlayerManager.getHints();

        game.findViewById(R.id.imageViewShareFacebook).performClick();
        // The click sets a token and then adds ProfileManager's bonus amount, both in the count
        // and in the header text.
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertEquals(hints + ProfileManager.getBonusRewardAmount(), PlayerManager.getHints());
        assertEquals(String.valueOf(PlayerManager.getHints()), ((TextView) game.findViewById(R.id.textViewHints)).getText().toString());
    }

    @Test
    public void twitterShareCreditsTheRewardOnlyWhenTheComposerReturnsOk()
    {
        GameActivity game = TestHelper.openGame(startAppAfter(2));
        hintLetters(game, "BOATSEAWAVE");
        TestHelper.waitLevelEnd(game, R.id.textViewCongratsReward);
        int hints = PlayerManager.getHints();

        game.findViewById(R.id.imageViewShareTwitter).performClick();
        ShadowActivity.IntentForResult composer = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, composer.intent.getAction());
        // A cancelled composer gives no reward.
        shadowOf(game).receiveResult(composer.intent, Activity.RESULT_CANCELED, null);
        assertEquals(hints, PlayerManager.getHints());

        game.findViewById(R.id.imageViewShareTwitter).performClick();
        composer = shadowOf(game).getNextStartedActivityForResult();
        shadowOf(game).receiveResult(composer.intent, Activity.RESULT_OK, null);
        // A RESULT_OK return adds the bonus once.
        assertEquals(hints + ProfileManager.getBonusRewardAmount(), PlayerManager.getHints());
    }

    @Test
    public void unpaidPlayerSeesTheNativeAdAndAnInterstitialAfterTheFourthLevel()
    {
        int shown = InterstitialAd.getShowCount();
        GameActivity game = TestHelper.openGame(startAppAfter(2));
        hintLetters(game, "BOATSEAWAVE");
        TestHelper.waitLevelEnd(game, R.id.textViewCongratsReward);
        // Validates the share screen after the third level, so the game goes on to level 4.
        game.findViewById(R.id.imageViewShareValidate).performClick();
        TestHelper.waitFor(() -> !GameActivity.animationInProgress);
        nextLevel(game, "Level 4");
        // No interstitial shows on the way from level 3 to level 4.
        assertEquals(shown, InterstitialAd.getShowCount());

        hintLetters(game, "CARROAD");
        TestHelper.waitLevelEnd(game, R.id.textViewCongrats);
        FrameLayout nativeAd = game.findViewById(R.id.frameLayoutNativeAd);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        // The last child of the native ad frame is the "Ad" label.
        assertEquals("Ad", ((TextView) nativeAd.getChildAt(nativeAd.getChildCount() - 1)).getText().toString());
        nextLevel(game, "Level 5");
        // Exactly one interstitial shows when going on to level 5.
        assertEquals(shown + 1, InterstitialAd.getShowCount());
    }

    @Test
    public void playerWhoPaidNeverGetsAnInterstitial()
    {
        MainActivity main = startAppAfter(3);
        // The player counts as paid before the game opens.
        InAppManager.consumeInApp(InAppManager.INAPP_ID_HINTS_TIER_1);
        int shown = InterstitialAd.getShowCount();
        GameActivity game = TestHelper.openGame(main);
        hintLetters(game, "CARROAD");
        TestHelper.waitLevelEnd(game, R.id.textViewCongrats);
        nextLevel(game, "Level 5");
        assertEquals(shown, InterstitialAd.getShowCount());
    }

    /**
     * A first session: the profile chosen at launch, a purchase in the shop, then the first level
     * with its tutorial, hints and end.
     */
    @Test
    public void analyticsEventsOfAFirstSessionReachTheLogger()
    {
        // Earlier tests' events stay in the log, so only events past this index are checked.
        int from = AppEventsLogger.getLoggedEvents().size();
        MainActivity main = TestHelper.startApp(MainActivity.class);
        // The store's price answer, which the billing stand-in never gives.
        InAppManager.cacheSkuDetails(InAppManager.INAPP_ID_HINTS_TIER_1, "EUR", 2.5, "2,50 €");
        main.findViewById(R.id.linearLayoutHints).performClick();
        TestHelper.waitFor(() -> main.getFragmentManager().findFragmentByTag("dialog_shop") != null);
        ListView shop = ((DialogFragment) main.getFragmentManager().findFragmentByTag("dialog_shop")).getDialog().findViewById(R.id.listViewInApp);
        BillingProcessor.setPurchasesAllowed(true);
        // Purchases are allowed only for this click and refused again right after. A null view is
        // enough for position 0.
        shop.performItemClick(null, 0, 0);
        BillingProcessor.setPurchasesAllowed(false);
        TestHelper.waitFor(InAppManager::isPaidUser);

        GameActivity game = TestHelper.openGame(main);
        // Tutorials come in order: drag-and-drop first, then tapping CAT, then the hints tutorial,
        // then the end dialog.
        TestHelper.clickDialog(game, "dialog_tuto_drag_n_drop_letters");
        TestHelper.tap(game, "CAT");
        TestHelper.waitFor(() -> game.findViewById(R.id.imageViewTutorialHints).getVisibility() == View.VISIBLE && !GameActivity.animationInProgress);
        game.findViewById(R.id.imageViewTutorialHints).performClick();
        // Two seconds on the looper let the hints tutorial's animation finish before any hint is
        // asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The rest of the level, OGSUN, is filled with hints.
        hintLetters(game, "OGSUN");
        TestHelper.clickDialog(game, "dialog_tuto_end");
        TestHelper.waitLevelEnd(game, R.id.textViewCongrats);

        // Each event is logged as a string: its name, an optional value, then its Bundle.
        List<String> events = AppEventsLogger.getLoggedEvents().subList(from, AppEventsLogger.getLoggedEvents().size());
        // contains checks only that an event is present, not how often, so five hints spent still
        // match the single spent_credits line.
        assertTrue(events.contains("ActivateProfile Bundle[{profile=Default}]"));
        assertTrue(events.contains("fb_mobile_purchase 2.5 Bundle[{fb_currency=EUR}]"));
        assertTrue(events.contains("fb_mobile_tutorial_completion Bundle[{fb_success=1, fb_content_id=answer}]"));
        assertTrue(events.contains("fb_mobile_tutorial_completion Bundle[{fb_success=1, fb_content_id=hint}]"));
        assertTrue(events.contains("fb_mobile_spent_credits 1.0 Bundle[{fb_content_type=currency, fb_content_id=hint}]"));
        // Level 101 is reached at position 1, labelled "Level 1 - en".
        assertTrue(events.contains("fb_mobile_level_achieved Bundle[{identifier=101, jokers=5, position=1, fb_level=Level 1 - en}]"));
    }

    /**
     * TestHelper.startAppAfter with enough hints to spell a whole level with them.
     */
    private static MainActivity startAppAfter(int levelsFound)
    {
        MainActivity main = TestHelper.startAppAfter(levelsFound);
        PlayerManager.creditHints(10);
        return main;
    }

    /**
     * Asks for one hint per letter still to find, the hints filling the words in turn.
     */
    private static void hintLetters(GameActivity game, String letters)
    {
        // One hint click per character of letters.
        for (int i = 0; i < letters.length(); i++)
        {
            // Each click waits until the previous hint's animation has ended.
            TestHelper.waitFor(() -> !GameActivity.animationInProgress);
            game.findViewById(R.id.imageViewHints).performClick();
            // A hint's steps run one after the other, with short breaks in the animation flag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private static void nextLevel(GameActivity game, String level)
    {
        game.findViewById(R.id.imageViewValidate).performClick();
        // Waits until the title reads the given text, e.g. "Level 5".
        TestHelper.waitFor(() -> level.contentEquals(((TextView) game.findViewById(R.id.textViewLevel)).getText()));
    }
}
