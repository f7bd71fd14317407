/*
 * Drives the app under Robolectric from its launcher to a playable level, then reads back what the
 * screens and the app's content provider show. Every wait goes through one polling loop that
 * checks a condition, moves the main looper on by one step and sleeps 5 ms so the app's worker
 * threads can progress; it fails after 20 seconds of real time. startApp, startAppAfter and launch
 * build the splash screen and hand the intent it started to nextActivity and nextIntent, which
 * copy that intent through a parcel before building the next screen. openGame then clicks Play and
 * forces window focus, after which tests use tap, slots and column to play letters and read the
 * racks and stored rows.
 */
package com.lanrevio.pic.the.words;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevio.pic.the.words.activity.GameActivity;
import com.lanrevio.pic.the.words.activity.MainActivity;
import com.lanrevio.pic.the.words.activity.SplashActivity;
import com.lanrevio.pic.the.words.adapter.AnswerAdapter;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.view.TokenView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Test helper: runs the main looper and the app's real worker threads until a condition holds, and
 * drives the screens as a user and the system do.
 */
public final class TestHelper
{
    /**
     * Only static helpers, so the class is never instantiated.
     */
    private TestHelper()
    {
    }

    /**
     * Idles the main looper (its clock moved on in small steps) until the condition is true.
     */
    public static void waitFor(Callable<Boolean> condition)
    {
        // Each step moves the looper clock 50 ms, so posted delays and animations advance: a wait
        // that needs 3 s of app time takes about 60 steps.
        waitFor(condition, () -> Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)));
    }

    /**
     * Runs the main looper's due work without moving its clock until the condition is true, so no
     * timer of the app (such as the 3 s wait for tags) runs out meanwhile.
     */
    public static void waitWithClockStill(Callable<Boolean> condition)
    {
        // idle() runs only messages already due at the current looper time, so delayed messages
        // stay queued however long the wait lasts.
        waitFor(condition, () -> Shadows.shadowOf(Looper.getMainLooper()).idle());
    }

    /**
     * Shared polling loop. The condition is checked before any step, so a condition that already
     * holds returns at once without moving the looper.
     */
    private static void waitFor(Callable<Boolean> condition, Runnable step)
    {
        // The deadline is in wall-clock time, not looper time, so it is the same 20 s whichever
        // step is used and however far that step moves the clock.
        long end = System.currentTimeMillis() + 20000;
        try
        {
            while (!condition.call())
            {
                if (System.currentTimeMillis() > end)
                {
                    // fail throws an AssertionError, which is an Error and not an Exception, so it
                    // passes the catch below unchanged.
                    fail("condition not reached");
                }
                step.run();
                // The short real sleep gives the app's background threads (loaders, provider work)
                // time to deliver results between looper steps.
                Thread.sleep(5);
            }
        }
        catch (Exception exception)
        {
            // Wraps checked exceptions from the condition, or an interrupted sleep, so callers
            // need no throws clause.
            throw new AssertionError(exception);
        }
    }

    /**
     * Starts the app at its launcher and returns the activity it opens next (the main screen).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startApp(Class<T> expected)
    {
        // setup() takes the splash through create, start, postCreate, resume and visible, as on a
        // device.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        return nextActivity(splash.get(), expected);
    }

    /**
     * Starts the app with the tutorial done and the first levels saved as found, the way the game
     * stores a finished level, so the main screen offers the next one.
     */
    public static MainActivity startAppAfter(int levelsFound)
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits for the splash to start its next screen before writing the preference and the
        // rows, so they are in place before the main screen is built from that intent.
        waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        // commit() writes synchronously, so the flag is stored before the next screen reads it.
        AppController.editorApp.putBoolean(GameActivity.PREF_TUTORIAL_DONE, true).commit();
        for (int i = 0; i < levelsFound; i++)
        {
            ContentValues values = new ContentValues();
            // Level ids start at 101: levelsFound = 2 inserts rows for 101 and 102, and the main
            // screen then offers the third level.
            values.put("ID_LEVEL", 101 + i);
            // Each row carries the game's current locale id.
            values.put("ID_LOCALE", GameSettingsManager.getIdGameLocale());
            values.put("FOUND", true);
            splash.getContentResolver().insert(Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"), values);
        }
        // nextActivity's wait ends at once here: the intent was only peeked above, so it is still
        // there to be taken.
        return nextActivity(splash, MainActivity.class);
    }

    /**
     * Starts the app at its launcher, waiting with the clock still, and returns the main screen it
     * opens. As on a device, the launcher stops once the main screen shows.
     */
    public static ActivityController<MainActivity> launch()
    {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Keeps the looper clock still while the splash works, so no delayed message runs before
        // the main screen is built.
        waitWithClockStill(() -> Shadows.shadowOf(splash.get()).peekNextStartedActivity() != null);
        // Returns the controller, not the activity, so a test can drive the main screen's
        // lifecycle itself (pause, resume, stop).
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextIntent(splash.get(), MainActivity.class)).setup();
        // The splash is stopped only after the main screen has resumed, the device order, so a
        // count of started screens sees exactly the main screen.
        splash.pause().stop().destroy();
        return main;
    }

    /**
     * Builds and resumes the activity that the given one started, checking its class.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(final Activity from, Class<T> expected)
    {
        // peek leaves the intent in place, so nextIntent can still take it.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        T activity = Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
        // Runs the messages the new screen posted during setup, without moving the clock.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The intent the given activity started, checked, and copied through a parcel as on a device:
     * Robolectric alone would give both screens the same extras, so the same Level object.
     */
    private static Intent nextIntent(Activity from, Class<?> expected)
    {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next one
        // started.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The started component must be exactly the expected class; a subclass or another screen
        // fails here.
        if (!expected.getName().equals(intent.getComponent().getClassName()))
        {
            fail("started " + intent.getComponent().getClassName());
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position is reset to the start; without it, createFromParcel would read from
        // the end of what was just written.
        parcel.setDataPosition(0);
        // The copy is built from the parcel's bytes, so its extras are new objects rather than
        // those the first screen holds.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // Recycling only after the copy is made, since the copy is read from this parcel.
        parcel.recycle();
        return copy;
    }

    /**
     * Clicks Play once the main screen has chosen its level, then gives the game window focus, which
     * Robolectric does not give and is when the game lays out its level, and waits until nothing moves
     * or, on a first level, the tutorial shows.
     */
    public static GameActivity openGame(MainActivity main)
    {
        // The main screen picks its level with a chain of loaders; the last one stores its unfound progression row.
        waitFor(() -> column("level_progression", "FOUND", null).contains("0"));
        // Clicking only after that wait, so Play opens the level the main screen settled on.
        main.findViewById(R.id.linearLayoutPlay).performClick();
        GameActivity game = nextActivity(main, GameActivity.class);
        // The shadow of the game window's view root, used to deliver the focus change.
        ShadowViewRootImpl root = Shadow.extract(game.getWindow().getDecorView().getViewRootImpl());
        root.callWindowFocusChanged(true);
        // Ends once the token board shows and either nothing animates or the first-level tutorial
        // dialog is up, in which case the animation flag may still be set and the caller must
        // dismiss the dialog.
        waitFor(() -> game.findViewById(R.id.frameLayoutTokenView).getVisibility() == View.VISIBLE && (!GameActivity.animationInProgress
                || game.getFragmentManager().findFragmentByTag("dialog_tuto_drag_n_drop_letters") != null));
        return game;
    }

    /**
     * Waits for the dialog fragment with this tag, then clicks the view with id imageViewValidate
     * in its dialog.
     */
    public static void clickDialog(GameActivity game, String tag)
    {
        waitFor(() -> game.getFragmentManager().findFragmentByTag(tag) != null);
        ((DialogFragment) game.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(R.id.imageViewValidate).performClick();
    }

    /**
     * Taps, one after the other, a letter of the picture showing each character, and waits until it
     * lands.
     */
    public static void tap(GameActivity game, String letters)
    {
        ViewGroup tokens = game.findViewById(R.id.frameLayoutTokenView);
        for (char letter : letters.toCharArray())
        {
            TokenView token = null;
            // Takes the first match in child order: for TREE's two Es (tokens 6 and 7) the first E
            // tap takes token 6, and the second, finding it invisible, takes token 7.
            for (int i = 0; token == null; i++)
            {
                TokenView candidate = (TokenView) tokens.getChildAt(i);
                if (candidate.getVisibility() == View.VISIBLE && candidate.isEnabled() && candidate.textView.getText().charAt(0) == letter)
                {
                    token = candidate;
                }
            }
            // lets the answer list lay out what the last letter changed: until then a tap finds no row
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long now = SystemClock.uptimeMillis();
            // Down and up at the same instant at (1, 1) inside the token make a tap with no press
            // time.
            token.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            token.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
            final TokenView tapped = token;
            // A tapped token turns invisible once it has landed in a slot, so the next letter is
            // only sought after that.
            waitFor(() -> tapped.getVisibility() == View.INVISIBLE);
        }
    }

    /**
     * Waits until the level's end shows the given congratulations and nothing moves.
     */
    public static void waitLevelEnd(GameActivity game, int congratsId)
    {
        // Used after a level's last word, with the id of the congratulations text that should
        // appear.
        waitFor(() -> game.findViewById(congratsId).getVisibility() == View.VISIBLE && !GameActivity.animationInProgress);
    }

    /**
     * The letters shown in an answer's slots, "_" for an empty slot; "" while the row is not laid out.
     */
    public static String slots(GameActivity game, int answer)
    {
        RecyclerView.ViewHolder holder = ((RecyclerView) game.findViewById(R.id.recyclerViewAnswer)).findViewHolderForAdapterPosition(answer);
        // The holder is null while the row is not bound and laid out, so callers polling for a
        // rack see "" until then.
        if (holder == null)
        {
            return "";
        }
        ViewGroup letters = ((AnswerAdapter.AnswerViewHolder) holder).linearLayoutLetters;
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < letters.getChildCount(); i++)
        {
            ViewGroup slot = (ViewGroup) letters.getChildAt(i);
            // Only a slot's last child decides: a TextView there is a placed letter, anything else
            // counts as empty, so a rack with only C in slot 0 reads "C__".
            View last = slot.getChildAt(slot.getChildCount() - 1);
            shown.append(last instanceof TextView ? ((TextView) last).getText() : "_");
        }
        return shown.toString();
    }

    /**
     * One column of the rows the app's provider gives for a path.
     */
    public static List<String> column(String path, String column, String selection, String... args)
    {
        List<String> values = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion fails; a null selection
        // returns every row of the path.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse(PAContract.BASE_CONTENT_URI + "/" + path), new String[]{column}, selection, args, null))
        {
            while (cursor.moveToNext())
            {
                // Index 0 is the one projected column; a boolean column reads as "0" or "1", as
                // the waits on FOUND rely on.
                values.add(cursor.getString(0));
            }
        }
        return values;
    }
}
