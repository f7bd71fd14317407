/*
 * Plays levels through hints, the first-level tutorial and a level's end, opening the game with
 * TestHelper and tapping letters by their character. waitTurn waits until a given rack is lit (its
 * overlay at alpha 0), the racks show and nothing animates; hints reads the hint count shown on
 * the game screen. Counts start at 10: a paid hint leaves 9, two leave 8, and level 3's reward
 * brings 15. The first test starts from a fresh app; the others use startAppAfter to begin at a
 * later level with the tutorial marked done.
 */
package com.lanrevio.pic.the.words.activity;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.adapter.AnswerAdapter;
import com.lanrevio.pic.the.words.dialog.ShopDialog;
import com.lanrevio.pic.the.words.manager.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a level, part B: hints, the first-level tutorial and the end of a level. Levels come from
 * data_1.json: 1 is CAT, DOG, SUN; 2 is TREE, LEAF; 3 is BOAT, SEA, WAVE; 12 (the last) is HOUSE, DOOR.
 */
@RunWith(RobolectricTestRunner.class)
public class HintTutorialTest
{
    @Test
    public void firstLevelRunsTheTutorialOnceAndItsHintIsFree()
    {
        // A fresh start: the tutorial is not done, so level 1 opens with the drag-and-drop
        // tutorial dialog.
        GameActivity game = TestHelper.openGame(TestHelper.startApp(MainActivity.class));
        TestHelper.clickDialog(game, "dialog_tuto_drag_n_drop_letters");
        TestHelper.tap(game, "CAT");
        // After CAT, the tutorial's hint image appears.
        TestHelper.waitFor(() -> game.findViewById(R.id.imageViewTutorialHints).getVisibility() == View.VISIBLE && !GameActivity.animationInProgress);

        game.findViewById(R.id.imageViewTutorialHints).performClick();
        TestHelper.waitFor(() -> "D__".equals(TestHelper.slots(game, 1)) && !GameActivity.animationInProgress);
        // The tutorial's hint placed D but cost nothing: the count is still 10.
        assertEquals("10", hints(game));

        // D is already placed, so only O and G remain for DOG.
        TestHelper.tap(game, "OG");
        waitTurn(game, 2);
        TestHelper.tap(game, "SUN");
        // The end-of-tutorial dialog must be validated before the level's end shows.
        TestHelper.clickDialog(game, "dialog_tuto_end");
        TestHelper.waitLevelEnd(game, R.id.textViewCongrats);
        assertEquals("10", hints(game));

        game.findViewById(R.id.imageViewValidate).performClick();
        waitTurn(game, 0);
        assertEquals("Level 2", ((TextView) game.findViewById(R.id.textViewLevel)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds on level 2 and the tutorial dialog has not come back.
        assertNull(game.getFragmentManager().findFragmentByTag("dialog_tuto_drag_n_drop_letters"));
    }

    @Test
    public void hintPlacesTheRightLetterForOneHintAndOpensTheShopWhenNoneAreLeft()
    {
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(0));
        waitTurn(game, 0);

        game.findViewById(R.id.imageViewHints).performClick();
        // One hint places C in the first slot and takes the count from 10 to 9.
        TestHelper.waitFor(() -> "C__".equals(TestHelper.slots(game, 0)) && !GameActivity.animationInProgress);
        assertEquals("9", hints(game));

        // Spends the other 9, so the next hint finds none left and opens the no-more-hint dialog,
        // whose validation leads to the shop.
        PlayerManager.debitHints(9);
        game.findViewById(R.id.imageViewHints).performClick();
        TestHelper.clickDialog(game, "dialog_no_more_hint");
        TestHelper.waitFor(() -> game.getFragmentManager().findFragmentByTag("dialog_shop") instanceof ShopDialog);
    }

    /**
     * LEAF after TREE was spelt with LEAF's own E: a hint sends a wrong letter back, takes its own
     * token from another slot, and for the E uses the one E left, even when that sits in a slot.
     */
    @Test
    public void hintTakesTheTokenTheSlotExpectsWhereverItIs()
    {
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(1));
        waitTurn(game, 0);
        // The taps take E1, LEAF's own E, then E6, so TREE holds E1 and only E7 stays on the
        // picture.
        TestHelper.tap(game, "TREE");
        waitTurn(game, 1);

        // A then L give "AL__"; the hint sends A back and moves L from the second slot to the
        // first.
        TestHelper.tap(game, "AL");
        game.findViewById(R.id.imageViewHints).performClick();
        TestHelper.waitFor(() -> "L___".equals(TestHelper.slots(game, 1)) && !GameActivity.animationInProgress);

        // F then E7 give "LFE_"; the hint sends F back and takes E7 from the third slot into the
        // second.
        TestHelper.tap(game, "FE");
        game.findViewById(R.id.imageViewHints).performClick();
        TestHelper.waitFor(() -> "LE__".equals(TestHelper.slots(game, 1)) && !GameActivity.animationInProgress);

        TestHelper.tap(game, "AF");
        TestHelper.waitLevelEnd(game, R.id.textViewCongrats);
        // Two paid hints: 10 - 2 = 8.
        assertEquals("8", hints(game));
    }

    @Test
    public void finishedLevelGivesItsBonusLoadsTheNextAndBackShowsBothOnTheMainScreen()
    {
        MainActivity main = TestHelper.startAppAfter(2);
        GameActivity game = TestHelper.openGame(main);
        waitTurn(game, 0);
        TestHelper.tap(game, "BOAT");
        waitTurn(game, 1);
        TestHelper.tap(game, "SEA");
        waitTurn(game, 2);
        TestHelper.tap(game, "WAVE");
        TestHelper.waitLevelEnd(game, R.id.textViewCongratsReward);
        // Level 3's reward brings the count to 15.
        assertEquals("15", hints(game));

        game.findViewById(R.id.imageViewShareValidate).performClick();
        TestHelper.waitFor(() -> !GameActivity.animationInProgress);
        game.findViewById(R.id.imageViewValidate).performClick();
        waitTurn(game, 0);
        assertEquals("Level 4", ((TextView) game.findViewById(R.id.textViewLevel)).getText().toString());

        game.findViewById(R.id.imageViewBack).performClick();
        assertTrue(game.isFinishing());
        // Hands the finished game's result to the main screen, as the system would on return.
        shadowOf(main).receiveResult(game.getIntent(), shadowOf(game).getResultCode(), shadowOf(game).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen then shows the next level, 4, and the count of 15.
        assertEquals("4", ((TextView) main.findViewById(R.id.textViewLevelNumber)).getText().toString());
        assertEquals("15", ((TextView) main.findViewById(R.id.textViewHints)).getText().toString());
    }

    @Test
    public void lastLevelEndsWithTheEndOfGameDialog()
    {
        // Eleven levels stored as found, so Play opens level 12, the last.
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(11));
        waitTurn(game, 0);
        TestHelper.tap(game, "HOUSE");
        waitTurn(game, 1);
        TestHelper.tap(game, "DOOR");
        TestHelper.waitLevelEnd(game, R.id.textViewCongratsReward);

        game.findViewById(R.id.imageViewShareValidate).performClick();
        TestHelper.waitFor(() -> !GameActivity.animationInProgress);
        game.findViewById(R.id.imageViewValidate).performClick();
        TestHelper.clickDialog(game, "dialog_end_of_game");
        // Validating the end-of-game dialog finishes the game screen.
        assertTrue(game.isFinishing());
    }

    /**
     * Waits until the given answer is the one to find and nothing moves.
     */
    private static void waitTurn(GameActivity game, int answer)
    {
        TestHelper.waitFor(() ->
        {
            RecyclerView.ViewHolder holder = ((RecyclerView) game.findViewById(R.id.recyclerViewAnswer)).findViewHolderForAdapterPosition(answer);
            // A rack's overlay at 0 marks the word to find now; found racks are dimmed to 0.5.
            return holder != null && ((AnswerAdapter.AnswerViewHolder) holder).relativeLayoutOpacity.getAlpha() == 0
                    && game.findViewById(R.id.recyclerViewAnswer).getVisibility() == View.VISIBLE && !GameActivity.animationInProgress;
        });
    }

    private static String hints(GameActivity game)
    {
        return ((TextView) game.findViewById(R.id.textViewHints)).getText().toString();
    }
}
