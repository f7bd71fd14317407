/*
 * Drives the app's main screen under Robolectric and checks four areas: the shop opened from the
 * hints counter, each drawer row, Play once no level is left, and the rate dialog a finished level
 * shows. Setup starts a fresh app and waits until level "1" shows. The tests reach the UI only
 * through the helpers at the bottom: openShop and openDrawer bring up the dialog or drawer,
 * touchRow sends a real down/up touch pair, and dialogList and clickInDialog find views inside a
 * DialogFragment by its tag. Every helper ends with idle or a wait, so the asserts after it see a
 * settled UI. Purchases are turned back off after each test through BillingProcessor's static
 * switch.
 */
package com.lanrevio.pic.the.words.activity;

import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.facebook.share.widget.AppInviteDialog;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.TestHelper;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.dialog.RateDialog;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.RateManager;
import com.lanrevio.pic.the.words.manager.SoundManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's jobs: the shop from the hints button, the drawer's items, Play at the end of
 * the game, and the rate dialog that a finished level shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest
{
    /**
     * The main screen that setup starts for each test; the helpers that take no activity argument
     * all act on it.
     */
    private MainActivity main;

    @Before
    public void startOnMainScreen()
    {
        main = TestHelper.startApp(MainActivity.class);
        // Level number "1" means the main screen's queries have finished, so any count or text a
        // test reads afterwards is already loaded.
        TestHelper.waitFor(() -> "1".contentEquals(text(main, R.id.textViewLevelNumber)));
    }

    @After
    public void refusePurchases()
    {
        // Tests that allow purchases turn this static switch on, so it is reset here and the next
        // test again starts with purchases refused.
        BillingProcessor.setPurchasesAllowed(false);
    }

    @Test
    public void shopListsPacksAndUnpaidPurchaseCreditsNothing()
    {
        // Only the first pack gets a cached price, so the three other packs show their default
        // "Buy" label.
        InAppManager.cacheSkuDetails(InAppManager.INAPP_ID_HINTS_TIER_1, "EUR", 0.99, "0,99 €");
        ListView packs = openShop();

        // Each entry joins a row's hint count and its price text, e.g. "12 0,99 €" for the first
        // pack.
        String[] expected = {"12 0,99 €", "36 Buy", "90 Buy", "240 Buy"};
        assertEquals(expected.length, packs.getChildCount());
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals(expected[i], text(packs.getChildAt(i), R.id.textViewValue) + " " + text(packs.getChildAt(i), R.id.textViewPrice));
        }

        // Purchases are refused, so the click must credit nothing: hints stay at 10, the player is
        // not marked paid, and the shop stays open.
        packs.performItemClick(packs.getChildAt(0), 0, 0);
        idle();
        assertEquals(10, PlayerManager.getHints());
        assertFalse(InAppManager.isPaidUser());
        assertTrue(shown("dialog_shop"));
    }

    @Test
    public void paidPurchaseIsConsumedAndCreditsThePack()
    {
        // With purchases allowed, the click below completes, so the pack is credited.
        BillingProcessor.setPurchasesAllowed(true);
        ListView packs = openShop();

        packs.performItemClick(packs.getChildAt(1), 1, 1);
        // The second pack holds 36 hints, so 10 + 36 = 46. Waiting on the header text checks that
        // the credit reached the UI and not only PlayerManager.
        TestHelper.waitFor(() -> "46".contentEquals(text(main, R.id.textViewHints)));
        assertEquals(46, PlayerManager.getHints());
        assertTrue(InAppManager.isPaidUser());
        // A successful purchase closes the shop and leaves no other dialog showing.
        assertFalse(shown("dialog_shop"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void drawerOpensFromToolbarAndListsItemsUnderHeader()
    {
        RecyclerView menu = openDrawer();

        // Position 0 is the "MENU" header. The other tests touch rows by these indexes (2 Sounds,
        // 3 Language, 4 Invite, 5 Rate, 6 Follow, 7 Contact, 8 Credits), so reordering the menu
        // shifts all of them.
        String[] titles = {"MENU", "Shop", "Sounds", "Language", "Invite friends", "Rate the game", "Follow us", "Contact us", "Credits"};
        assertEquals(titles.length, menu.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++)
        {
            // RecyclerView binds only rows near the visible range; scrolling and then idling makes
            // row i exist before findViewByPosition looks it up.
            menu.scrollToPosition(i);
            idle();
            assertEquals(titles[i], text(menu.getLayoutManager().findViewByPosition(i), R.id.textViewTitle));
        }
    }

    @Test
    public void soundsTogglesPreferenceAndIconAndNoSoundLoadsWhileOff()
    {
        RecyclerView menu = openDrawer();

        // A touch flips PREF_SOUND, whose default is true, so this first touch turns the sound
        // off.
        touchRow(menu, 2);
        assertFalse(AppController.prefsApp.getBoolean(MainActivity.PREF_SOUND, true));
        assertEquals(R.drawable.bt_menu_sound_off, iconOf(menu, 2));
        // The manager is released before the shop opens, and the map is then checked empty:
        // opening the popup with the sound off must request no sound.
        SoundManager.getInstance().release();
        openShop();
        assertEquals(0, requestedSounds().size());

        touchRow(menu, 2);
        assertTrue(AppController.prefsApp.getBoolean(MainActivity.PREF_SOUND, true));
        assertEquals(R.drawable.bt_menu_sound, iconOf(menu, 2));
        openShop();
        // With the sound back on, opening the shop requests the popup sound, so its key is
        // present.
        assertTrue(requestedSounds().indexOfKey(SoundManager.EVT_OPEN_POPUP) >= 0);
    }

    @Test
    public void languageCancelKeepsItAndAnotherOneReloadsTheMainScreenInIt()
    {
        RecyclerView menu = openDrawer();

        touchRow(menu, 3);
        ListView languages = dialogList("locale_hint", R.id.listViewLocale);
        assertEquals(2, languages.getChildCount());
        assertEquals("English", text(languages.getChildAt(0), R.id.textViewLocale));
        assertEquals("Français", text(languages.getChildAt(1), R.id.textViewLocale));
        // Choosing French and then cancelling must keep English and start no activity.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        clickInDialog("locale_hint", R.id.imageViewCancel);
        assertEquals("en", GameSettingsManager.getGameLocale().getIso());
        assertNull(Shadows.shadowOf(main).peekNextStartedActivity());

        touchRow(menu, 3);
        languages = dialogList("locale_hint", R.id.listViewLocale);
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        clickInDialog("locale_hint", R.id.imageViewValidate);
        // Validating a new language starts a new MainActivity and finishes this one. The levels
        // table is reloaded for locale 2 only: 12 rows with LOCALE 2 and none left with LOCALE 1.
        MainActivity french = TestHelper.nextActivity(main, MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("fr", GameSettingsManager.getGameLocale().getIso());
        assertEquals(12, TestHelper.column("levels", "_id", "LOCALE = ?", "2").size());
        assertEquals(0, TestHelper.column("levels", "_id", "LOCALE = ?", "1").size());
        // The new screen is checked in its own language through the Play label and the title of
        // drawer row 1.
        TestHelper.waitFor(() -> "1".contentEquals(text(french, R.id.textViewLevelNumber)));
        assertEquals("Jouer", ((TextView) ((ViewGroup) french.findViewById(R.id.linearLayoutPlay)).getChildAt(0)).getText().toString());
        RecyclerView frenchMenu = french.findViewById(R.id.recyclerView);
        // idle lets the French drawer lay out its rows before row 1 is looked up.
        idle();
        assertEquals("Boutique", text(frenchMenu.getLayoutManager().findViewByPosition(1), R.id.textViewTitle));
    }

    @Test
    public void languageDialogWithNoLanguageToListClosesWithBack()
    {
        // Deleting rows 1 and 2 through the PATH_ALL URI leaves the dialog nothing to list; it
        // must still open and must close on back.
        main.getContentResolver().delete(Uri.withAppendedPath(PAContract.BASE_CONTENT_URI, PAContract.PATH_ALL), "_id IN (1, 2)", null);
        touchRow(openDrawer(), 3);
        assertTrue(shown("locale_hint"));
        ((DialogFragment) main.getFragmentManager().findFragmentByTag("locale_hint")).getDialog().onBackPressed();
        idle();
        assertFalse(shown("locale_hint"));
    }

    @Test
    public void inviteShowsTheFacebookInviteDialog()
    {
        // The list of shown dialogs grows across tests, so the count taken before the touch is the
        // base and the new entry sits at index before.
        int before = AppInviteDialog.getShown().size();
        touchRow(openDrawer(), 4);
        assertEquals(before + 1, AppInviteDialog.getShown().size());
        assertEquals("https://example.com/app", AppInviteDialog.getShown().get(before).getApplinkUrl());
    }

    @Test
    public void rateOpensTheStorePageInTheStoreAppOtherwiseInBrowser()
    {
        RecyclerView menu = openDrawer();
        touchRow(menu, 5);
        // Activity checks are off at first, so Robolectric records the store-app intent whether or
        // not anything handles it.
        assertEquals("market://details?id=com.lanrevio.pic.the.words", nextStarted().getDataString());

        String webPage = "http://play.google.com/store/apps/details?id=com.lanrevio.pic.the.words";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address gets a resolving activity. With checkActivities(true), starting the
        // store-app intent throws ActivityNotFoundException, so the second touch must fall back to
        // the web page.
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        Shadows.shadowOf(main.getApplication()).checkActivities(true);
        touchRow(menu, 5);
        assertEquals(webPage, nextStarted().getDataString());
    }

    @Test
    public void followOpensFacebookPageInTheAppWhenInstalledOtherwiseInBrowser()
    {
        RecyclerView menu = openDrawer();
        touchRow(menu, 6);
        // No Facebook app is installed yet, so the page opens as a plain web link.
        assertEquals("https://www.facebook.com/example-game-page/", nextStarted().getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.applicationInfo = new android.content.pm.ApplicationInfo();
        facebook.applicationInfo.packageName = facebook.packageName;
        facebook.applicationInfo.enabled = true;
        // Once that package is installed and enabled, the same row starts the app's own link,
        // which wraps the page address.
        Shadows.shadowOf(main.getPackageManager()).installPackage(facebook);
        touchRow(menu, 6);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example-game-page/", nextStarted().getDataString());
    }

    @Test
    public void contactMailsWithVersionAndLocaleUnderSeparator()
    {
        touchRow(openDrawer(), 7);
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("contact@example.com", mail.getData().getSchemeSpecificPart());
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // After a separator line, the body carries a "v: " version line and "l: 1 (en)", which is
        // the locale id and its ISO code.
        assertTrue(body.contains("=================\nv: "));
        assertTrue(body.contains("\nl: 1 (en)\n"));
    }

    @Test
    public void copyrightListsPictureCreditsAndCloses()
    {
        touchRow(openDrawer(), 8);
        ListView credits = dialogList("dialog_copyright", R.id.listViewCopyright);
        // The list holds 12 credit strings; item 0 is checked as text.
        assertEquals(12, credits.getAdapter().getCount());
        assertEquals("Placeholder picture 1, public domain", credits.getAdapter().getItem(0));
        clickInDialog("dialog_copyright", R.id.imageViewClose);
        assertFalse(shown("dialog_copyright"));
    }

    @Test
    public void playOpensEndOfGameDialogWhenNoLevelIsLeft()
    {
        // Every level found: the one the main screen started, then all the others.
        TestHelper.waitFor(() -> TestHelper.column(PAContract.PATH_LEVEL_PROGRESSION, "ID_LEVEL", "ID_LEVEL = ?", "101").size() == 1);
        // Level 101 is the level the main screen starts, so it already has a progression row.
        // Waiting for that row keeps the update below from running before the row exists.
        ContentResolver resolver = main.getContentResolver();
        Uri progression = Uri.withAppendedPath(PAContract.BASE_CONTENT_URI, PAContract.PATH_LEVEL_PROGRESSION);
        ContentValues found = new ContentValues();
        found.put("FOUND", true);
        // An update with no selection marks every existing progression row found. The loop then
        // inserts a found row, locale 1, for every other level.
        resolver.update(progression, found, null, null);
        for (String level : TestHelper.column(PAContract.PATH_LEVELS, "_id", "_id != ?", "101"))
        {
            found.put("ID_LEVEL", Integer.valueOf(level));
            found.put("ID_LOCALE", 1);
            resolver.insert(progression, found);
        }

        // Loaders run at once, so the main screen's chain of queries ends within one idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With all 12 levels found, a newly started main screen shows 13, one past the last level.
        MainActivity again = TestHelper.startApp(MainActivity.class);
        idle();
        assertEquals("13", text(again, R.id.textViewLevelNumber));
        // When no level is left, Play opens the end-of-game dialog instead of starting
        // GameActivity.
        again.findViewById(R.id.linearLayoutPlay).performClick();
        idle();
        assertTrue(((DialogFragment) again.getFragmentManager().findFragmentByTag("dialog_end_of_game")).getDialog().isShowing());
        assertNull(Shadows.shadowOf(again).peekNextStartedActivity());
    }

    @Test
    public void rateNowCreditsTheRewardAndOpensTheStorePage()
    {
        GameActivity game = TestHelper.openGame(main);
        DialogFragment rate = showRateDialog(game);
        rate.getDialog().findViewById(R.id.textViewRateNow).performClick();
        idle();

        assertFalse(rate.isAdded());
        // Rating now takes hints from 10 to 20, in both PlayerManager and the game screen's
        // counter.
        assertEquals(20, PlayerManager.getHints());
        assertEquals("20", text(game, R.id.textViewHints));
        assertEquals("market://details?id=com.lanrevio.pic.the.words", Shadows.shadowOf(game).getNextStartedActivity().getDataString());
        // After a rating, the dialog is not offered again, even at level 20.
        assertFalse(RateManager.canDisplayRateDialog(20));
    }

    @Test
    public void rateDialogComesAtLevelTenAndEveryTwentiethUntilNever()
    {
        // Level 10 and level 40 are allowed and level 30 is not; level 20, checked below, stays
        // allowed until Never is chosen.
        assertTrue(RateManager.canDisplayRateDialog(10));
        assertFalse(RateManager.canDisplayRateDialog(30));
        assertTrue(RateManager.canDisplayRateDialog(40));

        GameActivity game = TestHelper.openGame(main);
        DialogFragment rate = showRateDialog(game);
        rate.getDialog().findViewById(R.id.textViewRateLater).performClick();
        idle();
        assertFalse(rate.isAdded());
        // Later closes the dialog but keeps it allowed.
        assertTrue(RateManager.canDisplayRateDialog(20));

        rate = showRateDialog(game);
        rate.getDialog().findViewById(R.id.textViewNeverRate).performClick();
        idle();
        assertFalse(rate.isAdded());
        // Never stops the dialog for good, and neither choice gives hints: the count is still 10.
        assertFalse(RateManager.canDisplayRateDialog(20));
        assertEquals(10, PlayerManager.getHints());
    }

    /**
     * Shows the rate dialog as GameActivity does when a level ends and RateManager allows it.
     */
    private static DialogFragment showRateDialog(GameActivity game)
    {
        RateDialog rate = RateDialog.newInstance();
        rate.show(game.getFragmentManager(), RateDialog.TAG_RATE_DIALOG);
        // idle runs the fragment transaction, so getDialog is non-null by the assert.
        idle();
        assertTrue(rate.getDialog().isShowing());
        return rate;
    }

    private ListView openShop()
    {
        // The hints counter in the header opens the shop.
        main.findViewById(R.id.linearLayoutHints).performClick();
        TestHelper.waitFor(() -> shown("dialog_shop"));
        return dialogList("dialog_shop", R.id.listViewInApp);
    }

    private RecyclerView openDrawer()
    {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The drawer toggle is an ImageView child of the toolbar with no id to find it by, so
        // every ImageView child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
        {
            if (toolbar.getChildAt(i) instanceof ImageView)
            {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Nothing draws under Robolectric, so the drawer's slide is stepped here.
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        TestHelper.waitFor(() ->
        {
            // Each poll steps the drawer's slide once, until the drawer reports itself fully open.
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        return main.findViewById(R.id.recyclerView);
    }

    /**
     * Taps a drawer row as a finger does: MainActivity acts on the touch, not on a click.
     */
    private static void touchRow(RecyclerView menu, int position)
    {
        // A second tap within the double-tap time would be taken as a double tap.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row must be laid out before its bounds can give touch coordinates.
        menu.scrollToPosition(position);
        idle();
        View row = menu.getLayoutManager().findViewByPosition(position);
        // The touch lands at the row's centre, in the list's own coordinates, since it is
        // dispatched to the list.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point reads as a single tap.
        menu.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static int iconOf(RecyclerView menu, int position)
    {
        ImageView icon = menu.getLayoutManager().findViewByPosition(position).findViewById(R.id.imageViewIcon);
        // The drawable's source resource id is compared, not the image itself.
        return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    /**
     * The sounds SoundManager asked its pool for (the pool plays nothing under Robolectric).
     */
    private static SparseIntArray requestedSounds()
    {
        try
        {
            // The private field is read by reflection; if it is renamed, only this helper fails,
            // with an AssertionError.
            java.lang.reflect.Field field = SoundManager.class.getDeclaredField("mSoundPoolMap");
            field.setAccessible(true);
            return (SparseIntArray) field.get(SoundManager.getInstance());
        }
        catch (ReflectiveOperationException exception)
        {
            throw new AssertionError(exception);
        }
    }

    private boolean shown(String tag)
    {
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
        // A missing fragment or a dialog not yet created both count as not shown, so this method
        // can be polled safely.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    private ListView dialogList(String tag, int listId)
    {
        // idle first, so a dialog that was just committed has been created before it is checked.
        idle();
        assertTrue(shown(tag));
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(listId);
    }

    private void clickInDialog(String tag, int viewId)
    {
        ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(viewId).performClick();
        idle();
    }

    private Intent nextStarted()
    {
        // getNextStartedActivity removes the intent it returns, so two calls in one test read the
        // first and then the second started activity.
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static String text(android.app.Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idle()
    {
        // Runs only tasks that are due now, without moving the clock; delayed tasks need idleFor.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
