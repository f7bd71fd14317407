/*
 * Runs the home screen of the word game: it shows the player's hint count and current level
 * number, opens a navigation drawer of shop, settings and social actions, and launches
 * GameActivity for the current level. On creation it resolves that level through a chain of cursor
 * loaders. The count of found levels gives the displayed number. The lowest-positioned unfound
 * progression row then gives the level; if there is none, the next level without progression is
 * read and a progression row is inserted for it, and when no level remains the game is marked
 * finished. One Level object is filled in place by those loaders and by the result GameActivity
 * returns, while animationInProgress blocks input during the exit animation.
 */
package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.gson.Gson;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.adapter.NavigationDrawerAdapter;
import com.lanrevio.pic.the.words.callback.AsyncQueryListener;
import com.lanrevio.pic.the.words.callback.ConsumeInAppListener;
import com.lanrevio.pic.the.words.callback.EndOfGameDialogListener;
import com.lanrevio.pic.the.words.callback.LocaleDialogListener;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.database.NotifyingAsyncQueryHandler;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.dialog.CopyrightDialog;
import com.lanrevio.pic.the.words.dialog.EndOfGameDialog;
import com.lanrevio.pic.the.words.dialog.SelectLocaleDialog;
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.NavDrawerItem;
import com.lanrevio.pic.the.words.model.inapp.InAppConsumeResult;
import com.lanrevio.pic.the.words.model.json.LocaleJson;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, loader callback for the three cursor loaders, insert listener
 * for the progression handler, and receiver of purchase, locale-selection and end-of-game dialog
 * events.
 */
public class MainActivity extends InAppActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>,
        AsyncQueryListener, ConsumeInAppListener, LocaleDialogListener, EndOfGameDialogListener {

    /**
     * Request code for launching GameActivity; onActivityResult only handles results carrying this
     * code and passes every other code to the superclass.
     */
    static final int LEVEL_ID_INTENT = 1;

    /**
     * Preferences keys: sound
     */
    public static final String PREF_SOUND = "sound";

    /**
     * Loader identifiers
     */
    private static final int LEVEL_NUMBER_LOADER_ID = 1;
    /**
     * Each id names one step of the level lookup chain, and onCreateLoader and onLoadFinished
     * switch on these values, so they must stay distinct.
     */
    private static final int LEVEL_PROGRESSION_LOADER_ID = 2;
    private static final int NEW_LEVEL_LOADER_ID = 3;

    /**
     * A unique token identifier
     */
    private static final int TOKEN_INSERT_PROGRESSION_LEVEL = 1;

    /* Widget */
    private LinearLayout linearLayoutHints;
    private TextView textViewHints;
    private TextView textViewLevelNumber;
    private LinearLayout linearLayoutPlay;
    private ImageView imageViewLogo;
    // Action Bar
    private Toolbar toolbar;
    // Drawer
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerViewMenu;
    private RecyclerView.Adapter adapter;
    /**
     * Filled once by getDataNav and handed to the adapter. Index 0 holds the header item, so each
     * drawer position is one higher than its index in the titles array.
     */
    private List<NavDrawerItem> dataNav = new ArrayList<>();

    /**
     * Serialises the level's answer and token state into the JSON strings stored by
     * createProgression.
     */
    private Gson mGson;

    /**
     * Created lazily on the first insert and reused afterwards; it reports completion back to this
     * activity through AsyncQueryListener.
     */
    private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;

    // Game data
    private Level level;

    // Boolean used to be sure than user input is not disturbed by any animation showed
    private boolean animationInProgress = false;

    // True once the end of the game has been reached
    private boolean isEndOfGame = false;

    /**
     * Binds the views, wires clicks and the drawer, and then starts the level lookup chain. level
     * must exist before getLevelNumber, because the loader callbacks write straight into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logUser();

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Menu
        recyclerViewMenu = findViewById(R.id.recyclerView);
        drawerLayout = findViewById(R.id.drawerLayout);

        // Hints
        linearLayoutHints = findViewById(R.id.linearLayoutHints);
        textViewHints = findViewById(R.id.textViewHints);
        // Shows the stored hint count at once; onActivityResult and onPurchaseConsumed refresh it
        // whenever it can change.
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        // Logo
        imageViewLogo = findViewById(R.id.imageViewLogo);

        // Play
        linearLayoutPlay = findViewById(R.id.linearLayoutPlay);
        textViewLevelNumber = findViewById(R.id.textViewLevelNumber);

        // Click
        linearLayoutHints.setOnClickListener(this);
        linearLayoutPlay.setOnClickListener(this);

        initializeMenu();

        // Initialise Gson
        mGson = new Gson();

        // Init players vars
        level = new Level();

        // The first step of the loader chain; the loaders deliver their results asynchronously to
        // onLoadFinished.
        getLevelNumber();

        // Each launch enters the app here, after the splash screen.
        displayCrossPromo();
    }

    /**
     * Overrides the base hook to return false, whereas onExitApp keeps the base behaviour.
     */
    @Override
    protected boolean onEnterApp() {
        return false;
    }

    @Override
    protected boolean onExitApp() {
        return super.onExitApp();
    }

    /**
     * Makes the hints, logo, toolbar and Play views visible again. The exit animation sets them
     * GONE before GameActivity starts, so returning to this screen must restore them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        FacebookAnalyticsManager.activateApp(this);

        // Display action bar and main layout
        if (linearLayoutHints.getVisibility() != View.VISIBLE) {
            linearLayoutHints.setVisibility(View.VISIBLE);
        }
        if (imageViewLogo.getVisibility() != View.VISIBLE) {
            imageViewLogo.setVisibility(View.VISIBLE);
        }
        if (toolbar.getVisibility() != View.VISIBLE) {
            toolbar.setVisibility(View.VISIBLE);
        }
        if (linearLayoutPlay.getVisibility() != View.VISIBLE) {
            linearLayoutPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        FacebookAnalyticsManager.deactivateApp(this);
    }

    /**
     * Destroys each of the three loaders that was created, so none of them delivers to
     * onLoadFinished after the activity ends.
     */
    @Override
    protected void onDestroy() {
        if (getLoaderManager().getLoader(LEVEL_NUMBER_LOADER_ID) != null) {
            getLoaderManager().destroyLoader(LEVEL_NUMBER_LOADER_ID);
        }
        if (getLoaderManager().getLoader(LEVEL_PROGRESSION_LOADER_ID) != null) {
            getLoaderManager().destroyLoader(LEVEL_PROGRESSION_LOADER_ID);
        }
        if (getLoaderManager().getLoader(NEW_LEVEL_LOADER_ID) != null) {
            getLoaderManager().destroyLoader(NEW_LEVEL_LOADER_ID);
        }
        super.onDestroy();
    }

    /**
     * GameActivity returns the Level it ended on as the "level" extra. RESULT_OK means play
     * continues, and RESULT_CANCELED means the end of the game was reached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LEVEL_ID_INTENT) {
            // If no Intent comes back, neither the hint count nor the level is updated.
            if (data != null) {
                if (resultCode == RESULT_OK) {
                    textViewHints.setText(String.valueOf(PlayerManager.getHints()));

                    // Update level data only if level change
                    Level newLevel = (Level) data.getSerializableExtra("level");
                    // The fields are copied one by one into the existing object, so this screen
                    // keeps the same Level instance. The number label is updated only when the
                    // level id differs.
                    if (newLevel.getId() != level.getId()) {
                        level.setNumber(newLevel.getNumber());
                        level.setId(newLevel.getId());
                        level.setPosition(newLevel.getPosition());
                        level.setIdLocale(newLevel.getIdLocale());
                        level.setImage(newLevel.getImage());

                        textViewLevelNumber.setText(String.valueOf(level.getNumber()));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // When reaching the end of the game
                    isEndOfGame = true;

                    // Apart from setting isEndOfGame, this branch matches the RESULT_OK branch.
                    // The flag makes the next Play tap open the end-of-game dialog instead of
                    // starting a level.
                    textViewHints.setText(String.valueOf(PlayerManager.getHints()));

                    // Update level data only if level change
                    Level newLevel = (Level) data.getSerializableExtra("level");
                    if (newLevel.getId() != level.getId()) {
                        level.setNumber(newLevel.getNumber());
                        level.setId(newLevel.getId());
                        level.setPosition(newLevel.getPosition());
                        level.setIdLocale(newLevel.getIdLocale());
                        level.setImage(newLevel.getImage());

                        textViewLevelNumber.setText(String.valueOf(level.getNumber()));
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Attaches the game locale's ISO code, and the profile name when a profile is selected, as
     * custom keys on Crashlytics crash reports.
     */
    private void logUser() {
        Crashlytics.setString("locale", GameSettingsManager.getGameLocale().getIso());
        if (ProfileManager.profileIsSelected()) {
            Crashlytics.setString("profile", ProfileManager.getName());
        }
    }

    /**
     * Neither the shop nor Play reacts while the exit animation runs. Play switches to the
     * end-of-game dialog once isEndOfGame is set, and that dialog ignores the animation flag.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutHints: {
                if (!animationInProgress) {
                    showShop();
                }
                break;
            }
            case R.id.linearLayoutPlay: {
                if (!isEndOfGame) {
                    if (!animationInProgress) {
                        // Play sound click
                        SoundManager.getInstance().playEvtPlay();
                        // The animation's end listener is what starts GameActivity, so the level
                        // launches about 750 ms after the tap.
                        startAnimationDismissMain();
                    }
                } else {
                    // End of game
                    EndOfGameDialog endOfGameDialog = EndOfGameDialog.newInstance();
                    endOfGameDialog.show(getFragmentManager(), "dialog_end_of_game");
                }
                break;
            }
            default: {
                // Nothing to do
            }
        }
    }

    /**
     * Back closes an open drawer first. With the drawer closed, it is ignored while the exit
     * animation runs, so the activity cannot finish mid-transition.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (!animationInProgress) {
                super.onBackPressed();
            }
        }
    }

    /**
     * The base class handles the consumed purchase first; the hint label is then re-read so it
     * reflects the hints that were granted.
     */
    @Override
    public void onPurchaseConsumed(InAppConsumeResult inAppConsumeResult) {
        super.onPurchaseConsumed(inAppConsumeResult);
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));
    }

    /**
     * Sets up the drawer list with a tap-only touch interceptor, then swaps the toggle's hamburger
     * indicator for a custom navigation icon that opens the drawer.
     */
    private void initializeMenu() {
        recyclerViewMenu.setHasFixedSize(true);

        adapter = new NavigationDrawerAdapter(MainActivity.this, getDataNav());

        recyclerViewMenu.setAdapter(adapter);

        // Because onSingleTapUp returns true, the detector's onTouchEvent reports true only on a
        // completed single tap. Scrolls and long presses therefore pass through to the
        // RecyclerView.
        final GestureDetector mGestureDetector = new GestureDetector(MainActivity.this, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });

        recyclerViewMenu.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                // Intercepts only a tap that lands on a child row. Consuming it here selects the
                // item without the row itself handling the touch.
                if (child != null && mGestureDetector.onTouchEvent(motionEvent)) {
                    // The adapter position includes the header row, so 0 is the header and 1 to 8
                    // map to the eight menu actions in onTouchDrawer.
                    onTouchDrawer(recyclerView.getChildPosition(child));
                    return true;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewMenu.setLayoutManager(layoutManager);

        // Opening and closing the drawer each play their own sound. syncState at the end aligns
        // the toggle with the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.menu_navigation_drawer_open, R.string.menu_navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Play sound open menu
                SoundManager.getInstance().playEvtOpenMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Play sound close menu
                SoundManager.getInstance().playEvtCloseMenu();
            }

        };

        // Change Navigation Button NavigationBar
        drawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.bt_menu));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
    }

    /**
     * Builds the drawer items: an upper-cased header, then the eight titles. Each title gets the
     * icon at the same index in R.array.menu_icons, except the sound entry. Items are appended to
     * the dataNav field, so this is expected to run only once per activity.
     */
    private List<NavDrawerItem> getDataNav() {
        String[] titles = {
                AppController.getInstance().getString(R.string.menu_shop),
                AppController.getInstance().getString(R.string.menu_sounds),
                AppController.getInstance().getString(R.string.menu_locale),
                AppController.getInstance().getString(R.string.menu_invite),
                AppController.getInstance().getString(R.string.menu_rate),
                AppController.getInstance().getString(R.string.menu_follow),
                AppController.getInstance().getString(R.string.menu_contact),
                AppController.getInstance().getString(R.string.menu_copyright)
        };

        int soundIconId;

        TypedArray icons = AppController.getInstance().getResources().obtainTypedArray(R.array.menu_icons);

        // The header is the single-argument NavDrawerItem, and its presence shifts every menu item
        // to index i + 1 in dataNav.
        dataNav.add(new NavDrawerItem(AppController.getInstance().getString(R.string.menu_title).toUpperCase()));
        for (int i = 0; i < titles.length; i++) {
            // Title index 1 is the sound entry; its icon reflects the current preference (on by
            // default) instead of the typed array. For example, with sound off it gets
            // bt_menu_sound_off.
            if (i == 1) {
                if (AppController.prefsApp.getBoolean(PREF_SOUND, true)) {
                    soundIconId = AppUtils.getIdDrawableIdentifier("bt_menu_sound");
                } else {
                    soundIconId = AppUtils.getIdDrawableIdentifier("bt_menu_sound_off");
                }
                dataNav.add(new NavDrawerItem(soundIconId, titles[i]));
            } else {
                // Returns -1 when the typed array has no resource at index i.
                dataNav.add(new NavDrawerItem(icons.getResourceId(i, -1), titles[i]));
            }
        }
        // Recycle the array.
        icons.recycle();

        // The TypedArray must be recycled after its ids are read, and that has already happened;
        // the ids themselves remain valid.
        return dataNav;
    }

    private void onTouchDrawer(int position) {
        switch (position) {
            case 0: {
                AppLog.d("menu");
                break;
            }
            case 1: {
                AppLog.d("shop");
                showShop();
                break;
            }
            case 2: {
                AppLog.d("sounds");
                // The click sound plays before setSound flips the preference.
                SoundManager.getInstance().playEvtClick();
                setSound();
                break;
            }
            case 3: {
                AppLog.d("locale");
                showSelectLocale();
                break;
            }
            case 4: {
                AppLog.d("invite");
                // Play sound click
                SoundManager.getInstance().playEvtClick();
                invite();
                break;
            }
            case 5: {
                AppLog.d("rate");
                // Play sound click
                SoundManager.getInstance().playEvtClick();
                rateApp();
                break;
            }
            case 6: {
                AppLog.d("follow us");
                // Play sound click
                SoundManager.getInstance().playEvtClick();
                follow();
                break;
            }
            case 7: {
                AppLog.d("contact");
                // Play sound click
                SoundManager.getInstance().playEvtClick();
                contact();
                break;
            }
            case 8: {
                AppLog.d("copyright");
                copyright();
                break;
            }
            default: {
                // Do nothing
            }
        }
    }

    /**
     * Stores the chosen locale and applies its configuration. The end-of-game flag is then
     * cleared, because the new locale has its own level progression.
     */
    @Override
    public void onLocaleSelected(LocaleJson localeSelected) {
        AppLog.d("Locale selected: " + localeSelected.getLanguage() + " - " + localeSelected.getCountry());
        GameSettingsManager.setGameLocale(localeSelected);

        setLocaleConfiguration();

        // Reset the end of game state for the new locale
        isEndOfGame = false;

        // Reloads the game data for the new locale.
        startLoadingGameData(true);
    }

    @Override
    public void onDismissEndOfGameDialog() {
        // Nothing to do
    }

    /**
     * Slides the hints bar, logo and toolbar up by a full screen height while shrinking the Play
     * button to zero scale. All five 750 ms animations run together with an accelerating curve.
     */
    private void startAnimationDismissMain() {
        // Hint
        List<Animator> animatorList = new ArrayList<Animator>();

        ObjectAnimator objectAnimatorHints = ObjectAnimator.ofFloat(linearLayoutHints, "translationY", 0, -getScreenHeight()).setDuration(750);
        objectAnimatorHints.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorHints);
        // Logo
        ObjectAnimator objectAnimatorLogo = ObjectAnimator.ofFloat(imageViewLogo, "translationY", 0, -getScreenHeight()).setDuration(750);
        objectAnimatorLogo.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorLogo);
        // Action Bar
        ObjectAnimator objectAnimatorToolbar = ObjectAnimator.ofFloat(toolbar, "translationY", 0, -getScreenHeight()).setDuration(750);
        objectAnimatorToolbar.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorToolbar);
        // Play
        ObjectAnimator objectAnimatorScaleXPlay = ObjectAnimator.ofFloat(linearLayoutPlay, "scaleX", 1, 0).setDuration(750);
        objectAnimatorScaleXPlay.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorScaleXPlay);
        ObjectAnimator objectAnimatorScaleYPlay = ObjectAnimator.ofFloat(linearLayoutPlay, "scaleY", 1, 0).setDuration(750);
        objectAnimatorScaleYPlay.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorScaleYPlay);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        // animationInProgress is set when the set starts and cleared in startLevel, so clicks and
        // Back stay blocked for the whole transition.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                linearLayoutHints.setVisibility(View.GONE);
                // setY sets the translation that places the view at the given Y. For example, with
                // a top of 100 and a screen height of 1920, getY is -1820 after the slide, and
                // setY(100) restores a translation of 0. The views are then in place when onResume
                // shows them again.
                linearLayoutHints.setY(linearLayoutHints.getY() + getScreenHeight());

                imageViewLogo.setVisibility(View.GONE);
                imageViewLogo.setY(imageViewLogo.getY() + getScreenHeight());

                toolbar.setVisibility(View.GONE);
                toolbar.setY(toolbar.getY() + getScreenHeight());

                linearLayoutPlay.setVisibility(View.GONE);
                // The Play button's scale is restored to full size so it appears normally when
                // this screen resumes.
                linearLayoutPlay.setScaleX(1);
                linearLayoutPlay.setScaleY(1);

                // The level starts only after every view has been hidden and reset.
                startLevel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * Clearing the flag here ends the input block right as GameActivity launches. The current
     * Level travels as a Serializable extra, and its result returns to onActivityResult under
     * LEVEL_ID_INTENT.
     */
    private void startLevel() {
        // Launch level
        animationInProgress = false;

        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra("level", level);
        startActivityForResult(intent, LEVEL_ID_INTENT);
    }

    private void showShop() {
        // Show shop
        showStoreDialog();
    }

    /**
     * The write uses commit, which is synchronous, so the value read back straight away is the new
     * one. Drawer index 2 is the sound item, because the header occupies index 0.
     */
    private void setSound() {
        // Set sound preferences
        AppController.editorApp.putBoolean(PREF_SOUND, !AppController.prefsApp.getBoolean(PREF_SOUND, true)).commit();
        int soundIconId;
        if (AppController.prefsApp.getBoolean(PREF_SOUND, true)) {
            soundIconId = AppUtils.getIdDrawableIdentifier("bt_menu_sound");
        } else {
            soundIconId = AppUtils.getIdDrawableIdentifier("bt_menu_sound_off");
        }
        dataNav.get(2).setIconId(soundIconId);
        // Only the sound row is rebound, so the icon change shows without redrawing the rest of
        // the list.
        adapter.notifyItemChanged(2);

    }

    // Show Select Locale Dialog
    private void showSelectLocale() {
        SelectLocaleDialog selectLocaleDialog = SelectLocaleDialog.newInstance();
        selectLocaleDialog.show(getFragmentManager(), "locale_hint");
    }

    // Show Invite
    private void invite() {
        // If the invite dialog cannot be shown on this device, the action does nothing.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(getResources().getString(R.string.fb_invite_friends_open_app_url))
                    .build();
            AppInviteDialog.show(MainActivity.this, content);
        }
    }

    // Open the Facebook page, in the Facebook app when it is installed and enabled
    private void follow() {
        try {
            // Throws NameNotFoundException when the Facebook app is not installed; that case, like
            // a disabled app, falls back to opening the page in the browser.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                // Check if FB app is enabled
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/example-game-page/")));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-game-page/")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example-game-page/")));
        }
    }

    /**
     * Opens an email draft to the contact address. The draft has a few blank lines for the user's
     * message, followed by a block with the app version name and code, game locale id and ISO
     * code, Android SDK level and release, and device model.
     */
    private void contact() {
        String body = String.format(Locale.getDefault(),
                "<br/><br/><br/><br/>=================<br/>v: %1$s (%2$d)<br/>l: %3$d (%4$s)<br/>s: %5$d (%6$s)<br/>m: %7$s<br/>=================",
                AppUtils.getVersionNameApp(), AppUtils.getVersionCodeApp(), GameSettingsManager.getGameLocale().getId(),
                GameSettingsManager.getGameLocale().getIso(), Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, Build.MODEL);
        // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.contact_mail), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format("%s - Contact", getString(R.string.app_name)));
        // Html.fromHtml turns each <br/> in the body into a line break in the email text.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
        // When no email app can handle the intent, the failure is only printed and nothing is
        // shown to the user.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // Show Copyright Dialog
    private void copyright() {
        CopyrightDialog copyrightDialog = CopyrightDialog.newInstance();
        copyrightDialog.show(getFragmentManager(), "dialog_copyright");
    }

    /**
     * Uses initLoader the first time and restartLoader afterwards, so each call runs the query
     * again with the current locale. The two methods below follow the same pattern for their
     * loaders.
     */
    private void getLevelNumber() {
        AppLog.d("getLevelNumber");

        if (getLoaderManager().getLoader(LEVEL_NUMBER_LOADER_ID) == null) {
            getLoaderManager().initLoader(LEVEL_NUMBER_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(LEVEL_NUMBER_LOADER_ID, null, this);
        }
    }

    private void getLevelProgression() {
        AppLog.d("getLevelProgression");

        if (getLoaderManager().getLoader(LEVEL_PROGRESSION_LOADER_ID) == null) {
            getLoaderManager().initLoader(LEVEL_PROGRESSION_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(LEVEL_PROGRESSION_LOADER_ID, null, this);
        }
    }

    private void getNewLevel() {
        AppLog.d("getNewLevel");

        if (getLoaderManager().getLoader(NEW_LEVEL_LOADER_ID) == null) {
            getLoaderManager().initLoader(NEW_LEVEL_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(NEW_LEVEL_LOADER_ID, null, this);
        }
    }

    /**
     * Inserts a new, unfound progression row for the level just read by the new-level loader. It
     * stores the level id, the game locale id, and Gson-serialised answer and token state.
     */
    private void createProgression() {
        if (mNotifyingAsyncQueryHandler == null) {
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);
        }

        String answerStateJson = mGson.toJson(level.getAnswerState());

        String[] tokenProgression = level.getTokenProgression();
        // getTokenProgression must return at least two entries: index 0 is stored as the token ids
        // and index 1 as the token state. Each String is encoded by Gson as a quoted JSON string.
        String tokenIdJson = mGson.toJson(tokenProgression[0]);
        String tokenStateJson = mGson.toJson(tokenProgression[1]);

        ContentValues contentValues = new ContentValues(6);
        contentValues.put("ID_LEVEL", level.getId());
        contentValues.put("ID_LOCALE", GameSettingsManager.getIdGameLocale());
        contentValues.put("FOUND", false);
        contentValues.put("ANSWER_STATE", answerStateJson);
        contentValues.put("TOKEN_ID_PROGRESSION", tokenIdJson);
        contentValues.put("TOKEN_STATE", tokenStateJson);

        // The insert runs asynchronously under TOKEN_INSERT_PROGRESSION_LEVEL, and
        // onInsertComplete ignores its result.
        mNotifyingAsyncQueryHandler.startInsert(TOKEN_INSERT_PROGRESSION_LEVEL, null, Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"), contentValues);
    }

    /**
     * Called when no level is left to assign. Once set, the flag stays true until a locale change
     * clears it, and it switches the Play button to the end-of-game dialog.
     */
    private void endOfGame() {
        if (!isEndOfGame) {
            isEndOfGame = true;
        }
    }

    /**
     * Builds the query for each loader id. Each lookup uses the current game locale, and the last
     * two also include the base locale.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader;
        switch (id) {
            case LEVEL_NUMBER_LOADER_ID: {
                // Selects the found progression rows (FOUND = 1) for the current locale; only
                // their count is used.
                cursorLoader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"),
                        null,
                        String.format("%s = ? AND %s = ?", "FOUND", "ID_LOCALE"),
                        new String[]{String.valueOf(1), String.valueOf(GameSettingsManager.getIdGameLocale())},
                        null);
                break;
            }
            // Reads the unfound level of the base or the selected locale with the lowest POSITION,
            // as the game's own progression loader does. LIMIT 1 is added to the sort clause
            // because CursorLoader has no separate limit argument.
            case LEVEL_PROGRESSION_LOADER_ID: {
                cursorLoader = new CursorLoader(
                        this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/levels_progression"),
                        new String[]{
                                String.format("%s.%s", "LVL", "_id"),
                                String.format("%s.%s", "LVL", "POSITION"),
                                String.format("%s.%s", "LVL", "LOCALE"),
                                String.format("%s.%s", "LVL", "IMAGE"),
                                String.format("%s.%s", "LVLP", "FOUND")
                        },
                        String.format("%s.%s = ? AND %s.%s = %s.%s AND (%s.%s = ? OR %s.%s = ?)", "LVLP", "FOUND", "LVLP", "ID_LEVEL", "LVL", "_id",
                                "LVLP", "ID_LOCALE", "LVLP", "ID_LOCALE"),
                        new String[]{String.valueOf(0), String.valueOf(GameSettingsManager.getBaseIdGameLocale()),
                                String.valueOf(GameSettingsManager.getIdGameLocale())},
                        String.format("%s.%s LIMIT 1", "LVL", "POSITION")
                );
                // The join between LVLP and LVL is expressed in the selection by matching ID_LEVEL
                // to LVL._id.
                break;
            }
            case NEW_LEVEL_LOADER_ID: {
                // Selects levels in the base or current locale that pass the NOT EXISTS filter
                // over LEVEL_PROGRESSION, ordered by POSITION with LIMIT 1 added to the sort
                // clause.
                cursorLoader = new CursorLoader(
                        this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/levels"),
                        null,
                        String.format("NOT EXISTS (SELECT 1 FROM %s WHERE %s = %s) AND (%s = ? OR %s = ?)",
                                "LEVEL_PROGRESSION", "_id", "ID_LEVEL", "LOCALE", "LOCALE"),
                        new String[]{String.valueOf(GameSettingsManager.getBaseIdGameLocale()), String.valueOf(GameSettingsManager.getIdGameLocale())},
                        String.format("%s LIMIT 1", "POSITION")
                );
                break;
            }
            default: {
                // Any id other than the three loader constants throws, so a new loader needs its
                // own case here.
                throw new UnsupportedOperationException(String.format(Locale.getDefault(), "Unknown loader id: %d", id));
            }
        }
        return cursorLoader;
    }

    /**
     * Drives the lookup chain. The number loader triggers the progression loader, an empty
     * progression result triggers the new-level loader, and that loader either inserts progression
     * or ends the game. A null cursor stops the chain.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            switch (loader.getId()) {
                case LEVEL_NUMBER_LOADER_ID: {
                    if (data.moveToFirst()) {
                        AppLog.d("level " + (data.getCount() + 1));
                        // The displayed level is the number of found levels plus one. For example,
                        // four found rows give level 5, and an empty cursor gives level 1.
                        level.setNumber(data.getCount() + 1);
                    } else {
                        AppLog.d("level 1");
                        level.setNumber(1);
                    }
                    textViewLevelNumber.setText(String.valueOf(level.getNumber()));
                    getLevelProgression();
                    break;
                }
                case LEVEL_PROGRESSION_LOADER_ID: {
                    // The first row is the lowest-positioned unfound level, and its id, position,
                    // locale and image are copied into the shared Level.
                    if (data.moveToFirst()) {
                        level.setId(data.getInt(data.getColumnIndex("_id")));
                        level.setPosition(data.getInt(data.getColumnIndex("POSITION")));
                        level.setIdLocale(data.getInt(data.getColumnIndex("LOCALE")));
                        level.setImage(data.getInt(data.getColumnIndex("IMAGE")));

                        AppLog.d("level ID: " + level.getId());
                    } else {
                        // With no unfound progression, the next level that has no progression row
                        // is looked up instead.
                        getNewLevel();
                    }
                    break;
                }
                case NEW_LEVEL_LOADER_ID: {
                    if (data.moveToFirst()) {
                        level.setId(data.getInt(data.getColumnIndex("_id")));
                        level.setPosition(data.getInt(data.getColumnIndex("POSITION")));
                        level.setIdLocale(data.getInt(data.getColumnIndex("LOCALE")));
                        level.setImage(data.getInt(data.getColumnIndex("IMAGE")));

                        AppLog.d("new level ID: " + level.getId());

                        // Records that this level has started, so later lookups find it through
                        // the progression loader.
                        createProgression();
                    } else {
                        // No unplayed level remains in the base or current locale.
                        endOfGame();
                    }
                    break;
                }
                default: {
                    //do nothing
                }
            }
        }
    }

    /**
     * The cursors are not kept after onLoadFinished, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Nothing to do
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        // Do nothing
    }

    /**
     * The progression insert's outcome is not used, and the update and delete callbacks are
     * likewise empty.
     */
    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        // Do nothing
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        // Do nothing
    }
}
