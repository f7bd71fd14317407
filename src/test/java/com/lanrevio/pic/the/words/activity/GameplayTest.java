/*
 * Plays levels through the real game screen: it opens the game with TestHelper, taps and drags
 * token views on the picture, and checks the answer racks, token positions and the
 * level_progression rows the game stores. A token id is a child index of frameLayoutTokenView,
 * which the small helpers token, place, play, drag, holder and slot all use. Most steps end by
 * idling the main looper 300 ms or 3 s so animations finish before the next check. The last test
 * builds a Level by hand and checks its stored progression without any screen.
 */
package com.lanrevio.pic.the.words.activity;

import android.app.Instrumentation;
import android.content.ClipDescription;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.adapter.AnswerAdapter;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.view.TokenView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Playing a level of the English data (level 1: CAT, DOG, SUN). Token ids follow the provider's rows
 * backwards: S0 U1 N2 D3 O4 G5 C6 A7 T8.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest
{
    @Test
    public void levelLaysItsLettersOnThePictureAndItsWordsAsRacks()
    {
        // startAppAfter(0) stores no level as found, so Play opens level 1.
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(0));
        ImageView picture = game.findViewById(R.id.imageViewGame);
        int[] origin = new int[2];
        picture.getLocationOnScreen(origin);
        // Half a token is the width rounded up, then halved by integer division: a width of 50.3
        // px gives 51, then 25.
        int half = (int) Math.ceil(game.getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2;
        ViewGroup tokens = game.findViewById(R.id.frameLayoutTokenView);
        assertEquals(9, tokens.getChildCount());
        for (int i = 0; i < tokens.getChildCount(); i++)
        {
            Token token = token(game, i).getToken();
            // A token's x and y are in half-token units from the picture's padded corner: x = 2
            // with half = 25 places the view 50 px right of it, and the delta of 0 asks for an
            // exact match.
            assertEquals(origin[0] + picture.getPaddingLeft() + token.getX() * half, token(game, i).getX(), 0);
            assertEquals(origin[1] + picture.getPaddingTop() + token.getY() * half, token(game, i).getY(), 0);
        }
        // Each rack starts with one empty slot per letter, three for CAT and for DOG.
        assertEquals("___", TestHelper.slots(game, 0));
        assertEquals("___", TestHelper.slots(game, 1));
    }

    /**
     * The window loses and regains focus (a dialog, the notification shade) while the level comes
     * in: the level is still laid once.
     */
    @Test
    public void aFocusChangeWhileTheLevelComesInLaysItOnce()
    {
        MainActivity main = TestHelper.startAppAfter(0);
        // Repeats openGame step by step, so the focus change can be placed between the letters
        // being laid and the level showing.
        TestHelper.waitFor(() -> TestHelper.column("level_progression", "FOUND", null).contains("0"));
        main.findViewById(R.id.linearLayoutPlay).performClick();
        GameActivity game = TestHelper.nextActivity(main, GameActivity.class);
        ShadowViewRootImpl root = Shadow.extract(game.getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        // one task at a time, so that focus changes once the letters are laid and before the level shows
        ViewGroup tokens = game.findViewById(R.id.frameLayoutTokenView);
        long end = System.currentTimeMillis() + 20000;
        // Bounded by 20 s of real time, like TestHelper's waits.
        while (tokens.getChildCount() == 0 && System.currentTimeMillis() < end)
        {
            // When the queue is empty, a short real sleep lets the worker threads deliver the next
            // result before the next task runs.
            if (Shadows.shadowOf(Looper.getMainLooper()).isIdle())
            {
                SystemClock.sleep(5);
            }
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The letters are laid, but the level's entry is still marked as animating.
        assertTrue(GameActivity.animationInProgress);
        root.callWindowFocusChanged(false);
        // A focus loss then a gain while the level comes in; laying the level again would add a
        // second set of token views.
        root.callWindowFocusChanged(true);
        TestHelper.waitFor(() -> tokens.getVisibility() == View.VISIBLE && !GameActivity.animationInProgress);
        // Nine tokens, not eighteen: the letters were laid once; and three racks, one per word.
        assertEquals(9, tokens.getChildCount());
        assertEquals(3, ((RecyclerView) game.findViewById(R.id.recyclerViewAnswer)).getAdapter().getItemCount());
    }

    @Test
    public void tappedLettersFillTheRackAndEachRightWordBringsTheNextUntilTheLevelIsSaved()
    {
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(0));
        // Token 6 is the C of CAT.
        play(game, 6);
        assertEquals("C__", TestHelper.slots(game, 0));
        assertEquals(View.INVISIBLE, token(game, 6).getVisibility());
        play(game, 7, 8);
        // 3 s lets the found-word animation finish before the racks are read.
        idle(3000);
        assertEquals("CAT", TestHelper.slots(game, 0));
        // found: the rack is dimmed and the next one lit
        assertEquals(0.5f, holder(game, 0).relativeLayoutOpacity.getAlpha(), 0);
        assertEquals(0f, holder(game, 1).relativeLayoutOpacity.getAlpha(), 0);
        play(game, 3, 4, 5);
        idle(3000);
        play(game, 0, 1, 2);
        // FOUND turns to "1" only once the level's last word, SUN, is found and saved.
        TestHelper.waitFor(() -> "1".equals(progression("FOUND")));
        // ANSWER_STATE holds the JSON as a quoted string, hence the escaped quotes; each of the
        // three words reads FOUND.
        assertEquals("\"{\\\"answer\\\":[\\\"FOUND\\\",\\\"FOUND\\\",\\\"FOUND\\\"]}\"", progression("ANSWER_STATE"));
    }

    @Test
    @Config(qualifiers = "170dpi")
    public void wrongWordShakesAndItsLettersGoBackByTapAndReload()
    {
        // At 170dpi a token is 51px wide and high, so half a token must be rounded as when it was laid.
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(0));
        // The laid places of C, A and T are taken before anything moves, as x, y pairs.
        float[] laid = place(game, 6, 7, 8);
        play(game, 6, 8);
        // A is tapped without idling, so the rack becomes CTA and the shake can be caught as it
        // starts.
        tap(token(game, 7));
        float shake = 0;
        // Runs one task at a time, up to 3000, and stops as soon as the rack shows any offset,
        // before the shake settles back to 0.
        for (int i = 0; i < 3000 && shake == 0; i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
            shake = holder(game, 0).linearLayoutLetters.getTranslationX();
        }
        assertNotEquals(0, shake, 0);
        idle(3000);
        // The wrong word stays in its rack once the shake is over.
        assertEquals("CTA", TestHelper.slots(game, 0));

        // Clicking the third slot sends A back: the rack reads CT_, and A's x, y equal entries 2
        // and 3 of laid.
        slot(game, 0, 2).performClick();
        idle(300);
        assertEquals("CT_", TestHelper.slots(game, 0));
        assertArrayEquals(Arrays.copyOfRange(laid, 2, 4), place(game, 7), 0);
        assertEquals(View.VISIBLE, token(game, 7).getVisibility());

        // Reload empties the rack and puts C, A and T back exactly where they were laid.
        game.findViewById(R.id.imageViewReload).performClick();
        idle(3000);
        assertEquals("___", TestHelper.slots(game, 0));
        assertArrayEquals(laid, place(game, 6, 7, 8), 0);
    }

    @Test
    @Config(qualifiers = "170dpi")
    public void droppedLetterFillsTheSlotItLandsOnAndOneDroppedBesideTheRackGoesBack()
    {
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(0));
        float[] laid = place(game, 8);
        View slot = slot(game, 0, 1);
        // The drop point is the centre of the first rack's middle slot, its x offset by the rack
        // root's x; the letter lands in that slot, so A reads "_A_".
        drag(game, 7, holder(game, 0).relativeLayoutRoot.getX() + slot.getX() + slot.getWidth() / 2f, slot.getHeight() / 2f);
        assertEquals("_A_", TestHelper.slots(game, 0));
        assertEquals(View.INVISIBLE, token(game, 7).getVisibility());

        // A drop at the bottom-left corner of the board, away from the racks, takes no slot, so T
        // returns to its laid place and shows again.
        drag(game, 8, 1, game.findViewById(R.id.frameLayoutTokenView).getHeight() - 1);
        assertEquals("_A_", TestHelper.slots(game, 0));
        assertArrayEquals(laid, place(game, 8), 0);
        assertEquals(View.VISIBLE, token(game, 8).getVisibility());
    }

    @Test
    public void leavingALevelAndComingBackRestoresItsFoundWordsAndPlacedLetters()
    {
        MainActivity main = TestHelper.startAppAfter(0);
        GameActivity game = TestHelper.openGame(main);
        // CAT is found, then D is placed in DOG's rack.
        play(game, 6, 7, 8);
        idle(3000);
        play(game, 3);
        // Back makes the game finish; its lifecycle calls are made below, as the system would make
        // them.
        game.findViewById(R.id.imageViewBack).performClick();
        // what the system does with a finishing activity
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(game);
        system.callActivityOnStop(game);
        system.callActivityOnDestroy(game);
        // Waits until the stored answer state shows the found word, written as the game closes.
        TestHelper.waitFor(() -> progression("ANSWER_STATE").contains("FOUND"));

        // openGame again from the same main screen; the restored level must show CAT found and D
        // placed.
        GameActivity again = TestHelper.openGame(main);
        assertEquals("CAT", TestHelper.slots(again, 0));
        assertEquals(0.5f, holder(again, 0).relativeLayoutOpacity.getAlpha(), 0);
        assertEquals("D__", TestHelper.slots(again, 1));
        assertEquals(View.INVISIBLE, token(again, 3).getVisibility());
        play(again, 4, 5);
        idle(3000);
        assertEquals("DOG", TestHelper.slots(again, 1));
        // With DOG found, the third rack, SUN's, is the one lit.
        assertEquals(0f, holder(again, 2).relativeLayoutOpacity.getAlpha(), 0);
    }

    /**
     * Level 2: TREE (T4 R5 E6 E7) and LEAF (L0 E1 A2 F3). A word may take another word's letter, and a
     * hint then fetches a free one with the same letter.
     */
    @Test
    public void reloadingAnEarlierWordFreesItsLettersForAHint()
    {
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(1));
        // TREE is spelt with T4, R5, E6 and LEAF's E1, so TREE takes a letter that LEAF needs.
        play(game, 4, 5, 6, 1);
        idle(3000);
        // LEAF is empty, so Reload goes back to TREE and sends its letters back to the picture
        game.findViewById(R.id.imageViewReload).performClick();
        idle(3000);
        // TREE's rack is empty again and E6 is free.
        assertEquals("____", TestHelper.slots(game, 0));
        // TREE again, now with E7 and E1, leaving E6 as the only free E.
        play(game, 4, 5, 7, 1);
        idle(3000);
        game.findViewById(R.id.imageViewHints).performClick();
        idle(3000);
        // The first hint places L; the second needs an E, and since E1 sits in TREE it fetches the
        // free E6, leaving no animation marked as running.
        game.findViewById(R.id.imageViewHints).performClick();
        idle(3000);
        assertEquals("LE__", TestHelper.slots(game, 1));
        assertFalse(GameActivity.animationInProgress);
    }

    /**
     * Level 3 gives a share reward. Once the level's end is gone, taps where its buttons lay reach
     * what lies on top there on the next level.
     */
    @Test
    public void levelEndButtonsTakeNoTapOnTheNextLevel()
    {
        GameActivity game = TestHelper.openGame(TestHelper.startAppAfter(2));
        for (String word : new String[]{"BOAT", "SEA", "WAVE"})
        {
            // Each word is tapped only once nothing animates, so the next rack is ready for it.
            TestHelper.waitFor(() -> !GameActivity.animationInProgress);
            TestHelper.tap(game, word);
        }
        // Level 3's end shows the reward congratulations with its share buttons.
        TestHelper.waitLevelEnd(game, R.id.textViewCongratsReward);
        List<int[]> points = new ArrayList<>();
        // The share buttons' centres are kept while they show, for the stray taps below.
        points.add(centre(game.findViewById(R.id.imageViewShareFacebook)));
        points.add(centre(game.findViewById(R.id.imageViewShareTwitter)));
        game.findViewById(R.id.imageViewShareValidate).performClick();
        TestHelper.waitFor(() -> !GameActivity.animationInProgress);
        // The validate button's centre is kept too, before it is clicked to load the next level.
        points.add(centre(game.findViewById(R.id.imageViewValidate)));
        game.findViewById(R.id.imageViewValidate).performClick();
        TextView level = game.findViewById(R.id.textViewLevel);
        TestHelper.waitFor(() -> "Level 4".contentEquals(level.getText()) && !GameActivity.animationInProgress);
        // The hint count before the stray taps, to see that none of them changed it.
        int hints = PlayerManager.getHints();

        View window = game.getWindow().getDecorView();
        for (int[] point : points)
        {
            long now = SystemClock.uptimeMillis();
            // Taps go to the window's root at window coordinates, the same frame as
            // getLocationInWindow, so the touch reaches whatever lies on top at each point.
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
            idle(3000);
        }
        // Hints unchanged and still on level 4: none of the old buttons took a tap.
        assertEquals(hints, PlayerManager.getHints());
        assertEquals("Level 4", level.getText().toString());
    }

    @Test
    public void progressionKeepsPlayableStatesAndMarksEmptySlots()
    {
        Level level = new Level();
        // A two-letter answer with A at x 0 and B at x 2; A is then placed in the answer with 1 as
        // the slot argument.
        Answer answer = new Answer(1, "AB", 1, 0, 1);
        answer.addToken(new Token(0, "A", 0, 0));
        answer.addToken(new Token(1, "B", 2, 0));
        answer.addTokenAnswer(1, answer.getTokens().get(0));
        answer.getTokens().get(1).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER);
        answer.setState(Answer.State.TOKEN_SELECTED);
        level.addAnswer(answer);
        // The TOKEN_SELECTED state is stored as NORMAL, a playable state.
        assertEquals("{\"answer\":[\"NORMAL\"]}", level.getAnswerState());
        // -1 marks the empty first slot and 0 is A's id in the second; A reads INVISIBLE, having
        // left the picture, and B keeps the VISIBLE_ANSWER state set above.
        assertArrayEquals(new String[]{"{\"AB\":[-1,0]}", "{\"AB\":[\"INVISIBLE\",\"VISIBLE_ANSWER\"]}"}, level.getTokenProgression());
    }

    /**
     * The centre of a view, in its window.
     */
    private static int[] centre(View view)
    {
        int[] point = new int[2];
        view.getLocationInWindow(point);
        // Integer division rounds the centre down: a view 51 px wide at x 100 gives 125.
        return new int[]{point[0] + view.getWidth() / 2, point[1] + view.getHeight() / 2};
    }

    private static TokenView token(GameActivity game, int id)
    {
        // The id is the token view's child index on the board.
        return (TokenView) ((ViewGroup) game.findViewById(R.id.frameLayoutTokenView)).getChildAt(id);
    }

    /**
     * x and y of the given tokens, one after the other.
     */
    private static float[] place(GameActivity game, int... ids)
    {
        // Two floats per token, x then y: place(game, 6, 7, 8) gives six values, and entries 2 and
        // 3 are the second token's place.
        float[] place = new float[ids.length * 2];
        for (int i = 0; i < ids.length; i++)
        {
            place[2 * i] = token(game, ids[i]).getX();
            place[2 * i + 1] = token(game, ids[i]).getY();
        }
        return place;
    }

    private static void tap(View view)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up comes 50 ms after the down at (1, 1), a short press inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /**
     * Taps the tokens one after the other, each once the previous one has landed.
     */
    private static void play(GameActivity game, int... ids)
    {
        for (int id : ids)
        {
            tap(token(game, id));
            // 300 ms lets each token land before the next is tapped.
            idle(300);
        }
    }

    /**
     * Holds the token until its drag starts, then plays the system's drag events on the board.
     */
    private static void drag(GameActivity game, int id, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // A down with no up holds the token; the 300 ms idle lets its drag start.
        token(game, id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(300);
        View board = game.findViewById(R.id.frameLayoutTokenView);
        // The token id goes into the clip description's label, the only data these built events
        // carry.
        ClipDescription description = new ClipDescription(String.valueOf(id), new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN});
        board.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(description).build());
        idle(300);
        // Whether the board took the drop is passed back as the result of DRAG_ENDED, as the
        // system reports it.
        boolean dropped = board.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setX(x).setY(y).setClipDescription(description).build());
        board.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setResult(dropped).build());
        idle(3000);
    }

    private static AnswerAdapter.AnswerViewHolder holder(GameActivity game, int index)
    {
        RecyclerView answers = game.findViewById(R.id.recyclerViewAnswer);
        // Null while that row is not laid out; callers then fail on the null holder.
        return (AnswerAdapter.AnswerViewHolder) answers.findViewHolderForAdapterPosition(index);
    }

    private static View slot(GameActivity game, int index, int slot)
    {
        return holder(game, index).linearLayoutLetters.getChildAt(slot);
    }

    /**
     * A column of the latest level progression row.
     */
    private static String progression(String column)
    {
        List<String> values = TestHelper.column("level_progression", column, null);
        // The last row in the provider's order is taken as the latest level's.
        return values.get(values.size() - 1);
    }

    private static void idle(long millis)
    {
        // Moves the looper clock by the given time, running everything due meanwhile.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
