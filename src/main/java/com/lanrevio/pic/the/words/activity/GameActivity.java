/*
 * Runs one picture-word level. Letter tokens are scattered over a picture at grid positions, and
 * the player drags or taps them into the slots of the current answer in a horizontal answer list,
 * with hint, reload, tutorial and end-of-level screens around that. Data comes in through cursor
 * loaders for the level's answers, its saved progression and the next unfinished level. It goes
 * out through an async query handler that inserts and updates the level's progression row, and the
 * completion callbacks of that handler drive the end-of-level and next-level screens. Most steps
 * are chains of animator callbacks: an action sets stateForSmoothScrolling and scrolls the list to
 * the answer, and onSmoothScrollingDurationCalculated routes the reported duration to the matching
 * handler, which waits that long with a no-op animation before changing answer or token states.
 * While a chain runs, the static animationInProgress flag and the RecyclerViewDisabler block
 * input, and the end of the chain clears them.
 */
package com.lanrevio.pic.the.words.activity;
import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.adapter.AnswerAdapter;
import com.lanrevio.pic.the.words.callback.AnswerAdapterListener;
import com.lanrevio.pic.the.words.callback.AsyncQueryListener;
import com.lanrevio.pic.the.words.callback.ConsumeInAppListener;
import com.lanrevio.pic.the.words.callback.EndOfGameDialogListener;
import com.lanrevio.pic.the.words.callback.NoMoreHintDialogListener;
import com.lanrevio.pic.the.words.callback.RateDialogListener;
import com.lanrevio.pic.the.words.callback.RecyclerViewListener;
import com.lanrevio.pic.the.words.callback.ShareListener;
import com.lanrevio.pic.the.words.callback.TokenAnswerListener;
import com.lanrevio.pic.the.words.callback.TokenViewListener;
import com.lanrevio.pic.the.words.callback.TutorialDialogListener;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.database.NotifyingAsyncQueryHandler;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.dialog.EndOfGameDialog;
import com.lanrevio.pic.the.words.dialog.NoMoreHintDialog;
import com.lanrevio.pic.the.words.dialog.RateDialog;
import com.lanrevio.pic.the.words.dialog.TutorialEnd;
import com.lanrevio.pic.the.words.dialog.TutorialIntro;
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.RateManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Answer.State;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.model.Token.StateAnswer;
import com.lanrevio.pic.the.words.model.inapp.InAppConsumeResult;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.util.AppUtils;
import com.lanrevio.pic.the.words.util.Blur;
import com.lanrevio.pic.the.words.view.HorizontalSpaceItemDecoration;
import com.lanrevio.pic.the.words.view.LayoutManagerCustom;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;
import com.lanrevio.pic.the.words.view.TokenViewDragShadowBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the listener interfaces of the views, dialogs, loaders and query handler it creates,
 * so their callbacks land in this one object and share its fields and its input lock.
 */
@SuppressWarnings("ConstantConditions")
public class GameActivity extends InAppActivity implements View.OnClickListener, View.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>, AsyncQueryListener, RecyclerViewListener, TokenViewListener, TokenAnswerListener, AnswerAdapterListener, TutorialDialogListener, NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener, ShareListener {

    /**
     * Names the step that started the pending smooth scroll, so
     * onSmoothScrollingDurationCalculated knows what to run once the duration is known. Each
     * handler sets it back to NONE before doing anything else, so a duration report that arrives
     * while it is NONE runs nothing.
     */
    private enum StateForSmoothScrolling {
        NONE,
        ANIMATION_START_LEVEL,
        GOOD_ANSWER_INIT,
        GOOD_ANSWER_FADE_OUT_FINISHED,
        WRONG_ANSWER,
        HINT,
        RELOAD,
        RELOAD_ANSWER_FOUND
    }

    /**
     * Set when the tutorial level's last answer is found. Until then progression is neither
     * restored nor saved, reload is off, and the hint button only works from the second answer on.
     */
    public static final String PREF_TUTORIAL_DONE = "tutorial_done";
    /**
     * Set on the first tutorial hint, which is given for free; onBackPressed clears it again while
     * the tutorial is unfinished, so the free hint step comes back on the next visit.
     */
    public static final String PREF_TUTORIAL_HINT_DONE = "tutorial_hint_done";
    /**
     * Intent extra that carries the Level in when the activity starts and back out in the activity
     * result.
     */
    public static final String LEVEL_TAG = "level";

    /**
     * Ids of the loaders built in onCreateLoader; onDestroy destroys each one that was created.
     */
    private static final int ANSWERS_FROM_LEVEL_LOADER_ID = 1;
    private static final int PROGRESSION_LOADER_ID = 2;
    private static final int NEXT_LEVEL_LOADER_ID = 3;
    private static final int CHECK_ANSWERS_BACK_UP = 4;

    /**
     * Tokens passed to the async query handler; onInsertComplete and onUpdateComplete compare
     * against them to tell which request finished.
     */
    private static final int TOKEN_INSERT_PROGRESSION = 1;
    private static final int TOKEN_UPDATE_PROGRESSION = 2;

    private Gson mGson;
    private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;

    /**
     * Every token of the level, filled by the answers loader and then reversed, so index 0 holds
     * the highest id. getTokenHintNotUsed scans it for a free letter, and letterIsInForeground
     * maps ids back into it.
     */
    private ArrayList<Token> arrayListToken;
    /**
     * Tokens currently sitting in any answer slot, whether placed by the player, by a hint or
     * restored from progression. letterIsInForeground and getTokenHintNotUsed treat these as no
     * longer on the picture.
     */
    private ArrayList<Token> arrayListTokenUsed;
    /**
     * One view per token, in id order, so arrayListTokenView.get(token.getId()) is always that
     * token's view; restoring progression and sending letters back both rely on this.
     */
    private ArrayList<TokenView> arrayListTokenView;
    /**
     * One entry per slot of the current answer, null where the slot is empty. Its size must equal
     * the answer length, because the code reads and writes it by slot index with get and set.
     */
    private ArrayList<TokenView> arrayListTokenViewSelected;

    /**
     * The level being played. After addLetters reverses its answers list, answers.get(i) is the
     * answer with index i.
     */
    private Level level;
    /**
     * Slot index worked out at ACTION_DROP and read again at ACTION_DRAG_ENDED; -1 means the drop
     * hit no usable slot.
     */
    private int positionSlotDropped;

    private ImageView imageViewGame;
    /**
     * Top-left of the picture's inner area on screen. A token at grid position (x, y) is drawn at
     * offsetXImage + x × half a token width and offsetYImage + y × half a token height.
     */
    private int offsetXImage;
    private int offsetYImage;

    /**
     * Index of the earlier answer that a reload reopens; set in reload and read by the reload
     * callbacks that follow.
     */
    private int answerPosition;

    private ImageView imageViewValidate;

    private RecyclerView.Adapter answerAdapter;

    private LayoutManagerCustom layoutManagerHome;

    private RecyclerView recyclerViewAnswer;
    private RecyclerViewDisabler disabler;

    /**
     * Row holder of the current answer, captured when a reload's scroll ends; the per-letter
     * animations of reloadSmoothScroll read its x as the start of their slots.
     */
    AnswerAdapter.AnswerViewHolder answerViewHolderForReload;
    /**
     * Top-left of the dragged token at the drop point, where both the fly-in and the fly-back
     * animations of ACTION_DRAG_ENDED start.
     */
    float endX;
    float endY;
    /**
     * Id of the dragged token, parsed from the clip label at ACTION_DRAG_STARTED and used as an
     * index into arrayListTokenView when the drag ends.
     */
    int idTokenView;
    /**
     * The found answer and the answer after it, kept from onAnimationFadeOutGoodAnswerFinished
     * until the scroll to the next answer has ended.
     */
    private int fadeOutGoodAnswerNewPosition;
    private int fadeOutGoodAnswerPosition;
    /**
     * Set when a letter has been placed by a drop or a tap, cleared when a drop failed;
     * onAnimationTokenReleasedFinished only unlocks input and checks the answer when it is set.
     */
    private boolean hasToCheckAnswer;
    /**
     * The most recently requested native ad; onAdLoaded ignores any other ad object.
     */
    private NativeAd nativeAd;

    private FrameLayout frameLayoutTokenView;

    /**
     * True from the end of the level-finished animation until the next level's row is loaded;
     * onBackPressed does nothing meanwhile.
     */
    private boolean isWaitingForNewLevel = false;
    private FrameLayout frameLayoutNativeAd;
    private FrameLayout frameLayoutHints;

    private ImageView imageViewHints;
    private TextView textViewHints;
    private ImageView imageViewShareFacebook;
    private ImageView imageViewShareTwitter;
    private ImageView imageViewShareValidate;
    private ImageView imageViewTutorialDragNDrop;
    private FrameLayout frameLayoutOpacityTutorialDragNDrop;
    /**
     * Loops the tutorial hand animation; it is cancelled by the first touch or tap on a token.
     */
    private CountDownTimer timerAnimationTutorialDragNDrop;
    private ImageView imageViewTutorialHints;
    private ImageView imageViewBack;
    private ImageView imageViewReload;
    private ImageView imageViewBackground;
    private ImageView imageViewBgHome;
    private TextView textViewLevel;
    private LinearLayout linearLayoutReward;
    private TextView textViewCongrats;
    private TextView textViewCongratsReward;
    private TextView textViewShareDoubleHints;
    private TextView textViewTutorialHints;
    private TextView textViewTutorialHintText;

    private FrameLayout frameLayoutOpacityTutorialHint;

    private StateForSmoothScrolling stateForSmoothScrolling;
    /**
     * Set true on the first window focus change, which lays the level out, so that a later one
     * does not lay it out again.
     */
    private boolean isUiSet = false;

    /**
     * Resting y of the plain and the reward congratulation labels, read after layout. Their
     * difference is how far the reward label rises to take the plain label's place, and where
     * startAnimationDismissCongrats starts it from.
     */
    private float initialYCongrats;
    private float initialYCongratsReward;

    /**
     * Shared input lock: while true, clicks, token touches, token taps, slot taps and back are
     * ignored. Each animation chain sets it at its start and clears it at its end, together with
     * the RecyclerViewDisabler on the answer list. Being static, it is one flag for every instance
     * of this activity.
     */
    public static boolean animationInProgress = false;

    @Override
    protected boolean onEnterApp() {
        return false;
    }

    @Override
    protected boolean onExitApp() {
        return super.onExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;

        // The level comes from the launching intent; its answers are added later by the answers
        // loader, and its tokens by addLetters.
        level = (Level) getIntent().getSerializableExtra(LEVEL_TAG);

        mGson = new Gson();

        frameLayoutTokenView = (FrameLayout) findViewById(R.id.frameLayoutTokenView);
        recyclerViewAnswer = (RecyclerView) findViewById(R.id.recyclerViewAnswer);

        imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
        imageViewBgHome = (ImageView) findViewById(R.id.imageViewBgHome);
        imageViewGame = (ImageView) findViewById(R.id.imageViewGame);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        imageViewReload = (ImageView) findViewById(R.id.imageViewReload);
        frameLayoutHints = (FrameLayout) findViewById(R.id.frameLayoutHints);
        imageViewHints = (ImageView) findViewById(R.id.imageViewHints);
        textViewHints = (TextView) findViewById(R.id.textViewHints);

        // Hint counter size: larger counts get smaller fonts, so 500 hints use font_10, 1500 use
        // font_9 and 12000 use font_8. With no hints the counter shows "+", and a tap then leads
        // to the no-more-hints dialog through hint().
        if (PlayerManager.getHints() > 0) {
            if (PlayerManager.getHints() > 9999) {
                textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
            } else if (PlayerManager.getHints() > 999) {
                textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
            } else {
                textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
            }

            textViewHints.setText(String.valueOf(PlayerManager.getHints()));
        } else {
            textViewHints.setText("+");
        }

        // During the tutorial the hint button stays hidden until the hint step of
        // onAnimationFadeInGoodAnswerFinished shows it.
        if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
            imageViewHints.setVisibility(View.INVISIBLE);
            textViewHints.setVisibility(View.INVISIBLE);
        }

        textViewLevel = (TextView) findViewById(R.id.textViewLevel);
        textViewLevel.setText(String.format(Locale.getDefault(), AppController.getInstance().getString(R.string.level_number), level.getNumber()));

        frameLayoutOpacityTutorialDragNDrop = (FrameLayout) findViewById(R.id.frameLayoutOpacityTutorialDragNDrop);
        frameLayoutOpacityTutorialHint = (FrameLayout) findViewById(R.id.frameLayoutOpacityTutorialHint);
        imageViewTutorialDragNDrop = (ImageView) findViewById(R.id.imageViewTutorialDragNDrop);
        textViewTutorialHintText = (TextView) findViewById(R.id.textViewTutorialHintText);
        imageViewTutorialHints = (ImageView) findViewById(R.id.imageViewTutorialHints);
        textViewTutorialHints = (TextView) findViewById(R.id.textViewTutorialHints);

        // The tutorial overlay has its own copy of the counter, sized with the same thresholds; it
        // is placed over the real counter when the hint step starts, and taps on it start
        // hintTutorial.
        if (PlayerManager.getHints() > 9999) {
            textViewTutorialHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewTutorialHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewTutorialHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }

        textViewTutorialHints.setText(String.valueOf(PlayerManager.getHints()));

        imageViewTutorialHints.setOnClickListener(this);
        textViewTutorialHints.setOnClickListener(this);

        textViewCongratsReward = (TextView) findViewById(R.id.textViewCongratsReward);
        if (textViewCongratsReward != null) {
            textViewCongratsReward.setVisibility(View.INVISIBLE);
        }

        linearLayoutReward = (LinearLayout) findViewById(R.id.linearLayoutReward);
        if (linearLayoutReward != null) {
            linearLayoutReward.setVisibility(View.INVISIBLE);
        }

        TextView textViewReward = (TextView) findViewById(R.id.textViewReward);
        if (textViewReward != null) {
            textViewReward.setText(String.format(Locale.getDefault(), "+%d", ProfileManager.getBonusRewardAmount()));
        }

        textViewShareDoubleHints = (TextView) findViewById(R.id.textViewShareDoubleHints);
        // The share invitation offers twice the bonus amount, while the reward row shows the bonus
        // itself.
        textViewShareDoubleHints.setText(String.format(Locale.getDefault(), AppController.getInstance().getString(R.string.share_double_hints), ProfileManager.getBonusRewardAmount() * 2));

        imageViewShareFacebook = (ImageView) findViewById(R.id.imageViewShareFacebook);
        if (imageViewShareFacebook != null) {
            imageViewShareFacebook.setOnClickListener(this);
        }
        imageViewShareTwitter = (ImageView) findViewById(R.id.imageViewShareTwitter);
        if (imageViewShareTwitter != null) {
            imageViewShareTwitter.setOnClickListener(this);
        }
        imageViewShareValidate = (ImageView) findViewById(R.id.imageViewShareValidate);
        if (imageViewShareValidate != null) {
            imageViewShareValidate.setOnClickListener(this);
            imageViewShareValidate.setVisibility(View.INVISIBLE);
        }

        textViewCongrats = (TextView) findViewById(R.id.textViewCongrats);
        if (textViewCongrats != null) {
            textViewCongrats.setVisibility(View.INVISIBLE);
        }

        frameLayoutNativeAd = (FrameLayout) findViewById(R.id.frameLayoutNativeAd);
        if (frameLayoutNativeAd != null) {
            frameLayoutNativeAd.setVisibility(View.INVISIBLE);
        }

        imageViewValidate = (ImageView) findViewById(R.id.imageViewValidate);
        if (imageViewValidate != null) {
            imageViewValidate.setVisibility(View.INVISIBLE);
        }

        imageViewBack.setOnClickListener(this);
        imageViewReload.setOnClickListener(this);
        imageViewHints.setOnClickListener(this);
        textViewHints.setOnClickListener(this);
        imageViewValidate.setOnClickListener(this);

        // Drops are handled by the frame that holds the token views, so DragEvent coordinates in
        // onDrag are relative to that frame.
        frameLayoutTokenView.setOnDragListener(this);

        layoutManagerHome = new LayoutManagerCustom(this);

        layoutManagerHome.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewAnswer.setLayoutManager(layoutManagerHome);
        disabler = new RecyclerViewDisabler();
        // The adapter is given the level's answer list; this activity changes answer and token
        // states and then calls notifyDataSetChanged to show them.
        answerAdapter = new AnswerAdapter(this, level.getAnswers());
        recyclerViewAnswer.setAdapter(answerAdapter);
        recyclerViewAnswer.addItemDecoration(new HorizontalSpaceItemDecoration((int) Math.ceil(getResources().getDimension(R.dimen.gameRecyclerViewHorizontalSpace))));

        // Every part of the level stays hidden until startAnimationShowLevel sets its start
        // position and slides it in.
        textViewLevel.setVisibility(View.INVISIBLE);
        imageViewReload.setVisibility(View.INVISIBLE);
        imageViewGame.setVisibility(View.INVISIBLE);
        frameLayoutHints.setVisibility(View.INVISIBLE);
        recyclerViewAnswer.setVisibility(View.INVISIBLE);

        imageViewBack.setVisibility(View.INVISIBLE);
        frameLayoutTokenView.setVisibility(View.INVISIBLE);

        // Picture resources are looked up by the name l_ followed by the level's image number,
        // here and again when a next level is loaded.
        int imageResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "l_%d", level.getImage()), "drawable", this.getPackageName());
        imageViewGame.setImageResource(imageResourceId);

        // An ad is requested now; its container stays hidden until one of the end-of-level
        // animations shows it.
        refreshNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App event logging is told when the activity comes to the foreground and, in onPause,
        // when it leaves it.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Progression is saved only after the tutorial. found is false, so the update targets the
        // row still marked not found and onUpdateComplete does not end the level.
        if (AppController.prefsApp.getBoolean(GameActivity.PREF_TUTORIAL_DONE, false)) {
            saveProgression(false);
        }
    }

    @Override
    protected void onDestroy() {
        Loader<Cursor> loader;
        // Each of the loaders is destroyed only if it was created, before the parent class is torn
        // down.
        loader = getLoaderManager().getLoader(ANSWERS_FROM_LEVEL_LOADER_ID);
        if (loader != null) {
            getLoaderManager().destroyLoader(ANSWERS_FROM_LEVEL_LOADER_ID);
        }
        loader = getLoaderManager().getLoader(PROGRESSION_LOADER_ID);
        if (loader != null) {
            getLoaderManager().destroyLoader(PROGRESSION_LOADER_ID);
        }
        loader = getLoaderManager().getLoader(NEXT_LEVEL_LOADER_ID);
        if (loader != null) {
            getLoaderManager().destroyLoader(NEXT_LEVEL_LOADER_ID);
        }
        loader = getLoaderManager().getLoader(CHECK_ANSWERS_BACK_UP);
        if (loader != null) {
            getLoaderManager().destroyLoader(CHECK_ANSWERS_BACK_UP);
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Screen positions are only valid after layout, which is why this setup runs on a focus
        // change and not in onCreate. It runs on the first focus change only, so a later one (a
        // dialog, a return from sharing) does not load the level again.
        if (!isUiSet) {
            isUiSet = true;
            int[] location = new int[2];

            imageViewGame.getLocationOnScreen(location);

            // The picture's inner margins are added, so grid position (0, 0) is the inner top-left
            // corner of the picture rather than the edge of its view.
            offsetXImage = location[0] + (int) Math.ceil(getResources().getDimension(R.dimen.gameImageViewInsideHorizontalMargin));
            offsetYImage = location[1] + (int) Math.ceil(getResources().getDimension(R.dimen.gameImageViewInsideVerticalMargin));

            initialYCongrats = textViewCongrats.getY();
            initialYCongratsReward = textViewCongratsReward.getY();

            recyclerViewAnswer.addOnItemTouchListener(disabler);

            // Input stays locked from here until the level-start scroll ends in
            // endAnimationShowLevelSmoothScroll.
            GameActivity.animationInProgress = true;

            getAnswersFromLevel();
        }
    }

    @Override
    public void onClick(View v) {
        // All clicks handled here are ignored while an animation runs.
        if (!GameActivity.animationInProgress) {
            switch (v.getId()) {
                case R.id.imageViewShareFacebook:
                    shareFacebook();
                    break;
                case R.id.imageViewShareTwitter:
                    shareTwitter();
                    break;
                case R.id.imageViewShareValidate:
                    // Share later: moves on to the second end-of-level phase without any reward.
                    startAnimationLevelFinishedAfterReward();
                    break;
                case R.id.imageViewValidate:
                    SoundManager.getInstance().playEvtNextLevel();
                    // Validate loads the next level; the button is only reachable once an
                    // end-of-level animation has brought it into view.
                    loadNextLevel();
                    break;
                case R.id.imageViewBack:
                    SoundManager.getInstance().playEvtClick();
                    onBackPressed();
                    break;
                case R.id.imageViewReload:
                    // Reload is off during the tutorial.
                    if (AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
                        reload();
                    }
                    break;
                case R.id.imageViewHints:
                case R.id.textViewHints:
                    if (AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
                        hint();
                    } else {
                        // During the tutorial the hint button works only from the second answer on
                        // (index above 0), where the guided hint step is offered.
                        if (getAnswerToFound().getIndex() > 0) {
                            hint();
                        }
                    }
                    break;
                // The overlay copies of the hint button and counter start the guided hint, and
                // only while the tutorial is unfinished.
                case R.id.imageViewTutorialHints:
                    if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
                        hintTutorial();
                    }
                    break;
                case R.id.textViewTutorialHints:
                    if (!AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
                        hintTutorial();
                    }
                    break;
            }
        }
    }


    @Override
    public void onPurchaseConsumed(InAppConsumeResult inAppConsumeResult) {
        // Refreshes the hint counter, with the usual font thresholds, after the parent class has
        // handled the consumed purchase.
        super.onPurchaseConsumed(inAppConsumeResult);

        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }

        textViewHints.setText(String.valueOf(PlayerManager.getHints()));
    }

    /**
     * Receives a smooth-scroll duration and runs the handler of the step that asked for the
     * scroll. A duration of 0 is passed through as it is; endAnimationShowLevelSmoothScroll and
     * fadeOutGoodAnswerFinishedSmoothScroll treat it as no scroll time and scroll by hand.
     */
    @Override
    public void onSmoothScrollingDurationCalculated(int duration) {
        AppLog.d("onSmoothScrollingDurationCalculated: " + duration);
        switch (stateForSmoothScrolling) {
            case ANIMATION_START_LEVEL:
                endAnimationShowLevelSmoothScroll(duration);
                break;
            case GOOD_ANSWER_INIT:
                goodAnswerSmoothScroll(duration);
                break;
            case GOOD_ANSWER_FADE_OUT_FINISHED:
                fadeOutGoodAnswerFinishedSmoothScroll(duration);
                break;
            case WRONG_ANSWER:
                wrongAnswerSmoothScroll(duration);
                break;
            case HINT:
                hintSmoothScroll(duration);
                break;
            case RELOAD:
                reloadSmoothScroll(duration);
                break;
            case RELOAD_ANSWER_FOUND:
                reloadTokenForAnswerSmoothScroll(duration);
                break;
        }
    }

    // Touch Events

    @Override
    public void onTouchDownTokenView(View view) {
        // A touch starts a drag only when no free token lies over the touched one. In the tutorial
        // the first touch also stops the hand animation and hides the hand.
        if (!GameActivity.animationInProgress) {
            if ((!AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) && (timerAnimationTutorialDragNDrop != null)) {
                timerAnimationTutorialDragNDrop.cancel();
                imageViewTutorialDragNDrop.setVisibility(View.INVISIBLE);
            }

            TokenView tokenViewClicked = (TokenView) view;

            if (letterIsInForeground(tokenViewClicked)) {
                View.DragShadowBuilder tokenViewDragShadowBuilder = new TokenViewDragShadowBuilder(tokenViewClicked);
                // The clip label carries the token id; onDrag parses it back at
                // ACTION_DRAG_STARTED to find the view when the drag ends.
                ClipData data = ClipData.newPlainText(String.valueOf(((Token) tokenViewClicked.getTag()).getId()), "");

                tokenViewClicked.startDrag(data, tokenViewDragShadowBuilder, this, 0);

                // The Drag shadow is handled separately
                tokenViewClicked.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onTouchUpTokenView(View view) {
        AppLog.d("onTouchUpTokenView");
        // Shows the token view again if the touch down hid it and it is still hidden.
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickTokenView(View view) {
        // A tap sends the token to the first empty slot of the current answer. It goes only when
        // the answer row is laid out, the token is not covered by a free token and a slot is free.
        // In the tutorial the tap also stops the hand animation.
        if (!animationInProgress) {
            if (!AppController.prefsApp.getBoolean("tutorial_done", false) && timerAnimationTutorialDragNDrop != null) {
                timerAnimationTutorialDragNDrop.cancel();
                imageViewTutorialDragNDrop.setVisibility(View.INVISIBLE);
            }

            final TokenView tokenViewClicked = (TokenView) view;
            // The current answer's row is looked up with its index as adapter position; it is null
            // when that row is not laid out, and the tap is then ignored.
            final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

            if (answerViewHolder == null || !letterIsInForeground(tokenViewClicked)) {
                return;
            }

            // move letter to first answer null position
            final Token tokenClicked = (Token) tokenViewClicked.getTag();
            if (getPositionFirstNullTokenViewSelected() == -1) {
                return;
            }

            // Slot x inside the row is a fixed inset plus slot × (slot width + gap). With an inset
            // of 20, a width of 60 and a gap of 10, slot 2 lands 20 + 2 × 70 = 160 px into the
            // row.
            int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartOffsetTokenX))
                    + (getPositionFirstNullTokenViewSelected() * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))));

            ArrayList<Animator> animatorList = new ArrayList<>();
            ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenViewClicked, "translationX", tokenViewClicked.getX(), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200);
            animatorList.add(objectAnimatorTranslateX);

            // translationY goes to 0, the same height every letter placed in a slot flies to in
            // this activity.
            ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenViewClicked, "translationY", tokenViewClicked.getY(), 0).setDuration(200);
            animatorList.add(objectAnimatorTranslateY);

            final AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorList);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    recyclerViewAnswer.addOnItemTouchListener(disabler);
                    animationInProgress = true;
                    tokenViewClicked.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    SoundManager.getInstance().playEvtDropSuccess();
                    // The slot is taken at the end of the flight. The letter joins the used list
                    // and the answer's placed tokens only when a free slot was found (positionAdd
                    // not -1).
                    int positionAdd = addTokenViewSelected(tokenViewClicked);

                    if (positionAdd != -1) {
                        arrayListTokenUsed.add(tokenClicked);
                        getAnswerToFound().addTokenAnswer(tokenClicked);

                        if (getAnswerToFound().getTokens().size() > 0) {
                            // A slot that already shows a hint marker (VISIBLE_HINT) becomes
                            // VISIBLE_ANSWER_HINT, so taking the letter out later restores the
                            // marker; any other slot becomes VISIBLE_ANSWER.
                            if (getAnswerToFound().getTokens().get(positionAdd).getStateAnswer() == Token.StateAnswer.VISIBLE_HINT) {
                                getAnswerToFound().getTokens().get(positionAdd).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER_HINT);
                            } else {
                                getAnswerToFound().getTokens().get(positionAdd).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER);
                            }
                            answerAdapter.notifyDataSetChanged();
                        }
                        tokenViewClicked.setVisibility(View.INVISIBLE);
                    }

                    AppLog.d("current answer: " + getCurrentAnswerStr());

                    // Unlike a drop, a tap checks the answer right here instead of waiting for
                    // onAnimationTokenReleasedFinished.
                    hasToCheckAnswer = true;
                    getAnswerToFound().setState(Answer.State.NORMAL);
                    answerAdapter.notifyDataSetChanged();

                    animationInProgress = false;
                    recyclerViewAnswer.removeOnItemTouchListener(disabler);

                    checkAnswer();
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
    }

    @Override
    public void onClickTokenAnswer(final int positionClicked) {
        AppLog.d("onClickTokenAnswer: " + positionClicked);
        // Tapping a filled slot sends its letter back to its spot on the picture. The slot state
        // is reset when the flight starts; the used list, the slot list and the answer's placed
        // tokens are updated when it ends.
        if (!animationInProgress) {
            final TokenView tokenViewToReplace = arrayListTokenViewSelected.get(positionClicked);
            if (tokenViewToReplace == null) {
                return;
            }

            // move the letter back to its place on the image
            ArrayList<Animator> animatorList = new ArrayList<>();

            // The flight starts at the slot (inset plus slot × (slot width + gap) into the row)
            // and ends at the token's grid spot on the picture.
            int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameOffsetTokenViewXOnClickTokenAnswer)) +
                    ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) +
                            (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * positionClicked;
            final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
            if (answerViewHolder != null) {
                ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenViewToReplace, "translationX", offsetTokenViewX + answerViewHolder.relativeLayoutRoot.getX(),
                        offsetXImage + (getAnswerToFound().getTokensAnswer().get(positionClicked).getX()) * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2)).setDuration(200);
                animatorList.add(objectAnimatorTranslateX);

                ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenViewToReplace, "translationY", answerViewHolder.relativeLayoutRoot.getY(),
                        offsetYImage + (getAnswerToFound().getTokensAnswer().get(positionClicked).getY()) * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2)).setDuration(200);
                animatorList.add(objectAnimatorTranslateY);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorList);
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        SoundManager.getInstance().playEvtClickTokenViewAnswer();
                        recyclerViewAnswer.addOnItemTouchListener(disabler);
                        animationInProgress = true;
                        tokenViewToReplace.setVisibility(View.VISIBLE);
                        // VISIBLE_ANSWER_HINT falls back to VISIBLE_HINT, keeping the hint marker;
                        // any other state becomes an empty slot (INVISIBLE).
                        if (getAnswerToFound().getTokens().get(positionClicked).getStateAnswer() == Token.StateAnswer.VISIBLE_ANSWER_HINT) {
                            getAnswerToFound().getTokens().get(positionClicked).setStateAnswer(Token.StateAnswer.VISIBLE_HINT);
                        } else {
                            getAnswerToFound().getTokens().get(positionClicked).setStateAnswer(Token.StateAnswer.INVISIBLE);
                        }
                        answerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The letter is removed from all three records: the used list, the
                        // selected slot and the answer's placed tokens.
                        removeTokenUsed(tokenViewToReplace.getToken());
                        removeTokenViewSelected(positionClicked);
                        getAnswerToFound().removeTokenAnswer(positionClicked);
                        animationInProgress = false;
                        recyclerViewAnswer.removeOnItemTouchListener(disabler);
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
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Drag protocol for the token frame. STARTED records the token and marks the answer, DROP
        // decides whether the drop point is a free slot, and DRAG_ENDED animates the token into
        // that slot or back to the picture according to the decision.
        final int action = event.getAction();
        boolean result = true;

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Reset, so a drop that misses every slot cannot reuse the slot of an earlier
                // drag.
                positionSlotDropped = -1;
                if (getAnswerToFound() != null) {
                    // The current answer is in TOKEN_SELECTED for the length of the drag;
                    // DRAG_ENDED moves it to TOKEN_RELEASED.
                    getAnswerToFound().setState(Answer.State.TOKEN_SELECTED);
                    answerAdapter.notifyDataSetChanged();
                }
                // The label holds the token id that onTouchDownTokenView put there.
                idTokenView = Integer.valueOf(event.getClipDescription().getLabel().toString());

                // Determines if this View can accept the dragged data
                if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    return true;
                } else {
                    return false;
                }
            case DragEvent.ACTION_DRAG_ENTERED:
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                break;

            case DragEvent.ACTION_DROP:
                // Gets the token view being dragged
                AppLog.d("ACTION_DROP");
                // The drop point is taken as the token's centre; half a token width and height are
                // subtracted to get its top-left corner.
                endX = event.getX() - (float) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth) / 2);
                endY = event.getY() - (float) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight) / 2);

                boolean isPlaceHolderAnswerVisible = recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex()) != null;
                // A drop counts only when the current row is laid out and the answer still has an
                // empty slot, that is fewer placed letters than the word has.
                if (isPlaceHolderAnswerVisible && getCurrentAnswerStr().length() < getAnswerToFound().getWord().length()) {
                    float answerHolderX = ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).relativeLayoutRoot.getX();
                    int answerHolderWidth = ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).relativeLayoutRoot.getWidth();
                    // The point must lie within the row horizontally and no lower than the answer
                    // list's height.
                    if (event.getX() >= answerHolderX && event.getX() <= answerHolderWidth + answerHolderX && event.getY() <= recyclerViewAnswer.getHeight()) {
                        // Slot from x: (x − row x − inset) / (slot width + gap), truncated toward
                        // zero. With a row at 100, an inset of 20, a width of 60 and a gap of 10,
                        // a drop at 250 gives 130 / 70 = 1.86, slot 1. A point just right of the
                        // row start gives a small negative quotient that truncates to 0.
                        positionSlotDropped = (int) ((event.getX() - answerHolderX - (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder))) /
                                (Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))));

                        // Drops past the last letter snap to the last slot.
                        if (positionSlotDropped > ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).linearLayoutLetters.getChildCount() - 1) {
                            positionSlotDropped = ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).linearLayoutLetters.getChildCount() - 1;
                        }
                        AppLog.d("position calculated: " + positionSlotDropped);
                        // The drop succeeds only on an empty slot without a hint marker
                        // (INVISIBLE). The value returned for ACTION_DROP is what
                        // event.getResult() reports at DRAG_ENDED.
                        result = positionSlotDropped != -1 && getAnswerToFound().getTokens().get(positionSlotDropped).getStateAnswer() == Token.StateAnswer.INVISIBLE;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }

                break;

            case DragEvent.ACTION_DRAG_ENDED:
                AppLog.d("ACTION_DRAG_ENDED: " + event.getResult());
                // DRAG_ENDED arrives whatever the outcome; the token is found through the id saved
                // at the start.
                final TokenView tokenView = arrayListTokenView.get(idTokenView);
                final Token token = (Token) tokenView.getTag();
                if (event.getResult()) {
                    if (positionSlotDropped != -1) {
                        int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (positionSlotDropped * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))));
                        final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
                        ArrayList<Animator> animatorList = new ArrayList<>();
                        // The flight starts at the drop corner (endX, endY) and ends at the slot:
                        // inset plus slot × (slot width + gap) into the row, at y 0.
                        ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", endX, answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200);
                        animatorList.add(objectAnimatorTranslateX);

                        ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", endY, 0).setDuration(200);
                        animatorList.add(objectAnimatorTranslateY);

                        final AnimatorSet set = new AnimatorSet();
                        set.playTogether(animatorList);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                recyclerViewAnswer.addOnItemTouchListener(disabler);
                                animationInProgress = true;
                                tokenView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                SoundManager.getInstance().playEvtDropSuccess();
                                // Same bookkeeping as a tap, but at the slot chosen by the drop
                                // instead of the first free one.
                                arrayListTokenUsed.add(token);

                                addTokenViewSelected(positionSlotDropped, tokenView);
                                getAnswerToFound().addTokenAnswer(positionSlotDropped, token);

                                if (getAnswerToFound().getTokens().get(positionSlotDropped).getStateAnswer() == Token.StateAnswer.VISIBLE_HINT) {
                                    getAnswerToFound().getTokens().get(positionSlotDropped).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER_HINT);
                                } else {
                                    getAnswerToFound().getTokens().get(positionSlotDropped).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER);
                                }
                                answerAdapter.notifyDataSetChanged();

                                tokenView.setVisibility(View.INVISIBLE);

                                AppLog.d("current answer: " + getCurrentAnswerStr());

                                // The answer is not checked here; onAnimationTokenReleasedFinished
                                // runs checkAnswer because this flag is set.
                                hasToCheckAnswer = true;
                                getAnswerToFound().setState(Answer.State.TOKEN_RELEASED);
                                answerAdapter.notifyDataSetChanged();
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
                } else {
                    // A missed drop: the token flies back from the drop corner to its grid spot on
                    // the picture, and the answer is released with the check flag cleared.
                    ArrayList<Animator> animatorList = new ArrayList<>();
                    ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", endX,
                            offsetXImage + (token.getX()) * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2)).setDuration(200);
                    animatorList.add(objectAnimatorTranslateX);

                    ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", endY,
                            offsetYImage + (token.getY()) * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2)).setDuration(200);
                    animatorList.add(objectAnimatorTranslateY);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorList);
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            SoundManager.getInstance().playEvtDropFailed();
                            tokenView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            hasToCheckAnswer = false;
                            getAnswerToFound().setState(Answer.State.TOKEN_RELEASED);
                            answerAdapter.notifyDataSetChanged();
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
                break;

            default:
                AppLog.d("Unknown action type received by OnDragListener.");
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during animations and while the level-finished screen waits for the
        // validate tap.
        if (!animationInProgress && !isWaitingForNewLevel) {
            // Leaving an unfinished tutorial clears the free-hint flag, so the hint step is
            // offered again next time.
            if (!AppController.prefsApp.getBoolean("tutorial_done", false)) {
                AppController.editorApp.putBoolean("tutorial_hint_done", false).commit();
            }

            Intent resultIntent = new Intent();
            // The level, with the number and answers it has now, goes back as the activity result.
            resultIntent.putExtra("level", level);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onAnimationFadeOutReloadFinished(int position) {
        // Second step of a reload with no letters placed: the faded-out current answer is hidden,
        // then the earlier answer chosen in reload (answerPosition) is scrolled to and its letters
        // are sent back.
        Answer answer = level.getAnswers().get(position);
        answer.setState(Answer.State.HIDE);
        answerAdapter.notifyDataSetChanged();
        reloadTokenForAnswer(answerPosition);
    }

    private void refreshNativeAd() {
        // Each call replaces nativeAd, so a late callback from an older request fails the ad ==
        // nativeAd test in onAdLoaded.
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AppLog.d("onError: "+adError.getErrorMessage());
                GameActivity.this.frameLayoutNativeAd.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // A loaded ad that is not the latest request is dropped and the container kept
                // hidden.
                if (ad != nativeAd) {
                    GameActivity.this.frameLayoutNativeAd.setVisibility(View.INVISIBLE);
                    return;
                }
                NativeAdViewAttributes nativeAdViewAttributes = new NativeAdViewAttributes()
                        .setBackgroundColor(Color.TRANSPARENT)
                        .setTypeface(Typeface.createFromAsset(getAssets(), "font/Rubik-Medium.ttf"))
                        .setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                        .setDescriptionTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                        .setButtonColor(ContextCompat.getColor(getApplicationContext(), R.color.greenNativeAdCTA))
                        .setButtonTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white))
                        .setButtonBorderColor(ContextCompat.getColor(getApplicationContext(), R.color.greenNativeAdCTA));
                // The container's visibility is left as it is when visible; otherwise it is kept
                // invisible until an end-of-level animation shows it.
                if (GameActivity.this.frameLayoutNativeAd.getVisibility() != View.VISIBLE) {
                    GameActivity.this.frameLayoutNativeAd.setVisibility(View.INVISIBLE);
                }
                // Earlier ad views are removed, so only the newly rendered ad is in the container.
                GameActivity.this.frameLayoutNativeAd.removeAllViews();
                final View adView = NativeAdView.render(GameActivity.this, nativeAd, NativeAdView.Type.HEIGHT_100, nativeAdViewAttributes);
                GameActivity.this.frameLayoutNativeAd.addView(adView);

                // Once the ad is laid out, put a background behind the AdChoices icon
                GameActivity.this.frameLayoutNativeAd.post(new Runnable() {
                    @Override
                    public void run() {
                        View viewBackgroundAdChoices = new View(getApplicationContext());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewBackgroundAdChoices.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_native_ad_choices));
                        } else {
                            viewBackgroundAdChoices.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_native_ad_choices));
                        }
                        // The backing view is 55 × 18 and sits 58 from the right edge and 2 from
                        // the top, all measured with AppUtils.getSizeInDp, so it ends 3 inside the
                        // ad's right edge. Added at index 0, it is drawn under the ad.
                        RelativeLayout.LayoutParams viewBackgroundAdChoicesParams = new RelativeLayout.LayoutParams(AppUtils.getSizeInDp(getApplicationContext(), 55), AppUtils.getSizeInDp(getApplicationContext(), 18));
                        viewBackgroundAdChoices.setLayoutParams(viewBackgroundAdChoicesParams);
                        viewBackgroundAdChoices.setX(adView.getWidth() - AppUtils.getSizeInDp(getApplicationContext(), 58));
                        viewBackgroundAdChoices.setY(AppUtils.getSizeInDp(getApplicationContext(), 2));
                        GameActivity.this.frameLayoutNativeAd.addView(viewBackgroundAdChoices, 0);
                    }
                });
            }
            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void onAnimationFadeInReloadFinished(int indexAnswer) {
        AppLog.d("onAnimationFadeInReloadFinished: "+indexAnswer);
        // Last step of a reopen: the answer becomes NORMAL, and the slot list of the current
        // answer is rebuilt, empty except for slots holding hint letters, whose views are put back
        // so they stay in place. Input is then freed.
        level.getAnswers().get(indexAnswer).setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        arrayListTokenViewSelected.clear();
        int i;
        // The nulls are added first, so the set calls below have entries to replace.
        for (i = 0; i < getAnswerToFound().getLength(); i++) {
            arrayListTokenViewSelected.add(null);
        }
        for (i = 0; i < getAnswerToFound().getLength(); i++) {
            if (getAnswerToFound().getTokens().get(i).getStateAnswer() == Token.StateAnswer.HINT) {
                addTokenViewSelected(i, arrayListTokenView.get(getAnswerToFound().getTokensAnswer().get(i).getId()));
            }
        }
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
    }

    @Override
    public void onAnimationFadeOutGoodAnswerFinished(int indexAnswer) {
        // After a found answer fades out, the list scrolls to the next answer if there is one
        // (index + 1 below the count); otherwise the level ends. With 3 answers, finding index 1
        // scrolls to index 2, and finding index 2 ends the level.
        if (level.getAnswers().get(indexAnswer).getIndex() + 1 < level.getAnswers().size()) {
            fadeOutGoodAnswerPosition = indexAnswer;
            fadeOutGoodAnswerNewPosition = level.getAnswers().get(indexAnswer).getIndex() + 1;
            stateForSmoothScrolling = StateForSmoothScrolling.GOOD_ANSWER_FADE_OUT_FINISHED;
            recyclerViewAnswer.smoothScrollToPosition(fadeOutGoodAnswerNewPosition);
        } else {
            AppLog.d("End of level");
            // After the tutorial, the last answer is marked found and saved with found true; a
            // one-row update then runs levelFinished through onUpdateComplete.
            if (AppController.prefsApp.getBoolean("tutorial_done", false)) {
                level.getAnswers().get(indexAnswer).setState(Answer.State.FOUND);
                answerAdapter.notifyDataSetChanged();
                saveProgression(true);
            } else {
                // In the tutorial the done flag is set here and the closing dialog shown;
                // onValidateTutorialEnd later marks and saves the last answer.
                AppController.editorApp.putBoolean("tutorial_done", true).commit();
                TutorialEnd tutorialEnd = TutorialEnd.newInstance();
                tutorialEnd.show(getFragmentManager(), "dialog_tuto_end");
            }
        }
    }

    private void fadeOutGoodAnswerFinishedSmoothScroll(int delaySmoothScroll) {

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;

        if (delaySmoothScroll == 0) {
            // Center the next answer and estimate how long the smooth scroll takes
            AnswerAdapter.AnswerViewHolder answerViewHolderNextAnswer = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex() + 1);
            float placeHolderNextAnswerX = answerViewHolderNextAnswer.relativeLayoutRoot.getX();
            float placeHolderNextAnswerWidth = answerViewHolderNextAnswer.relativeLayoutRoot.getWidth();
            // Distance from the row's x to where a centred row would start: x − (screen width / 2
            // − row width / 2). With a 1080 px screen, a 400 px row and a row x of 700, that is
            // 700 − 340 = 360 px.
            int distanceForScrolling = (int)(placeHolderNextAnswerX - ((getScreenWidth() / 2) - placeHolderNextAnswerWidth/2f));
            // Estimated scroll time is |distance| × 50 / densityDpi, and ceil(time / 0.3356) more
            // is added for deceleration. At 480 dpi, 360 px gives 38 ms plus 114 ms, a delay of
            // 152 ms.
            int timeForScrolling = (int) Math.ceil(Math.abs(distanceForScrolling) * (50f / getResources().getDisplayMetrics().densityDpi));
            int timeForDeceleration = (int)Math.ceil(timeForScrolling / 0.3356);
            recyclerViewAnswer.smoothScrollBy(distanceForScrolling, 0);
            delaySmoothScroll = timeForScrolling + timeForDeceleration;
        }

        // The delay passes through a no-op alpha animation on the picture; its end changes the
        // answer states.
        ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1f, 1f).setDuration(delaySmoothScroll);
        objectAnimatorFake.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SoundManager.getInstance().playEvtNextAnswer();
                // The found answer is marked FOUND and the next one enters NORMAL_ANIM, whose
                // fade-in onAnimationFadeInGoodAnswerFinished completes.
                level.getAnswers().get(fadeOutGoodAnswerPosition).setState(Answer.State.FOUND);
                level.getAnswers().get(fadeOutGoodAnswerNewPosition).setState(Answer.State.NORMAL_ANIM);
                answerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimatorFake.start();
    }

    @Override
    public void onAnimationFadeInGoodAnswerFinished(int indexAnswer) {
        // The next answer becomes NORMAL. Its slot list is rebuilt with only hint letters in place
        // and then checked, since hints may already fill it.
        level.getAnswers().get(indexAnswer).setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        arrayListTokenViewSelected.clear();
        int i;
        for (i = 0; i < getAnswerToFound().getLength(); i++) {
            arrayListTokenViewSelected.add(null);
        }
        for (i = 0; i < getAnswerToFound().getLength(); i++) {
            if (getAnswerToFound().getTokens().get(i).getStateAnswer() == Token.StateAnswer.HINT) {
                addTokenViewSelected(i, arrayListTokenView.get(getAnswerToFound().getTokensAnswer().get(i).getId()));
            }
        }
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
        checkAnswer();

        // In the tutorial the hint step is shown once, after the first answer; if it was already
        // taken, only the hint button and counter are revealed.
        if (!AppController.prefsApp.getBoolean("tutorial_done", false)) {
            if (!AppController.prefsApp.getBoolean("tutorial_hint_done", false)) {
                FacebookAnalyticsManager.logTutorialProposition();
                // Tokens of other answers, ids below the total minus the first answer's length,
                // get their tutorial dimming removed.
                int sizeTokenToHide = arrayListTokenView.size() - level.getAnswers().get(0).getLength();
                for (i = 0; i < sizeTokenToHide; i++) {
                    arrayListTokenView.get(i).removeOpacityForTutorial();
                }

                imageViewHints.setVisibility(View.VISIBLE);
                textViewHints.setVisibility(View.VISIBLE);

                frameLayoutOpacityTutorialHint.setVisibility(View.VISIBLE);
                frameLayoutOpacityTutorialDragNDrop.setVisibility(View.INVISIBLE);
                int[] locationImageViewHint = new int[2];
                imageViewHints.getLocationOnScreen(locationImageViewHint);
                // The explanation sits left of the hint icon with a gap, centred on it vertically:
                // x = icon x − text width − offset, y = icon y + icon height / 2 − text height /
                // 2. With the icon at 900, text 300 wide and an offset of 20, x is 580.
                textViewTutorialHintText.setX(locationImageViewHint[0] - textViewTutorialHintText.getWidth() - (int)Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset)));
                textViewTutorialHintText.setY(locationImageViewHint[1] + imageViewHints.getHeight() / 2 - textViewTutorialHintText.getHeight() / 2);
                textViewTutorialHintText.setVisibility(View.VISIBLE);
                imageViewTutorialHints.setX(locationImageViewHint[0]);
                imageViewTutorialHints.setY(locationImageViewHint[1]);
                imageViewTutorialHints.setVisibility(View.VISIBLE);
                int[] locationTextViewHint = new int[2];
                textViewHints.getLocationOnScreen(locationTextViewHint);
                // The overlay copies of the icon and counter are placed at the on-screen spots of
                // the real ones.
                textViewTutorialHints.setX(locationTextViewHint[0]);
                textViewTutorialHints.setY(locationTextViewHint[1]);
                textViewTutorialHints.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(textViewTutorialHintText, "alpha", 0f, 1f).setDuration(350);
                objectAnimatorAlpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The same positions are taken again when the fade starts, with the
                        // explanation at alpha 0 so it fades in from nothing.
                        int[] locationImageViewHint = new int[2];
                        imageViewHints.getLocationOnScreen(locationImageViewHint);
                        textViewTutorialHintText.setX(locationImageViewHint[0] - textViewTutorialHintText.getWidth() - (int)Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset)));
                        textViewTutorialHintText.setY(locationImageViewHint[1] + imageViewHints.getHeight() / 2 - textViewTutorialHintText.getHeight() / 2);
                        textViewTutorialHintText.setAlpha(0);
                        textViewTutorialHintText.setVisibility(View.VISIBLE);
                        imageViewTutorialHints.setX(locationImageViewHint[0]);
                        imageViewTutorialHints.setY(locationImageViewHint[1]);
                        imageViewTutorialHints.setVisibility(View.VISIBLE);
                        int[] locationTextViewHint = new int[2];
                        textViewHints.getLocationOnScreen(locationTextViewHint);
                        textViewTutorialHints.setX(locationTextViewHint[0]);
                        textViewTutorialHints.setY(locationTextViewHint[1]);
                        textViewTutorialHints.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimatorAlpha.start();
            } else {
                imageViewHints.setVisibility(View.VISIBLE);
                textViewHints.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the slot's expected token VISIBLE_HINT and frees input.
     */
    @Override
    public void onAnimationFadeInTokenFinished(final int indexToken) {
        getAnswerToFound().getTokens().get(indexToken).setStateAnswer(Token.StateAnswer.VISIBLE_HINT);
        answerAdapter.notifyDataSetChanged();
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
    }

    /**
     * Ends the wrong-answer chain: the answer goes back to NORMAL with the placed letters left
     * where they are, and input is freed.
     */
    @Override
    public void onAnimationWrongAnswerFinished(int indexAnswer) {
        level.getAnswers().get(indexAnswer).setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
    }

    /**
     * Ends a drag: the answer returns to NORMAL, and only after a successful placement
     * (hasToCheckAnswer) is input freed here and the answer checked. A missed drop took no lock.
     */
    @Override
    public void onAnimationTokenReleasedFinished(int indexAnswer) {
        level.getCurrentAnswer().setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        if (hasToCheckAnswer) {
            animationInProgress = false;
            recyclerViewAnswer.removeOnItemTouchListener(disabler);
            checkAnswer();
        }
    }

    /**
     * Runs when the tutorial intro is confirmed: input is freed, every token outside the first
     * answer is dimmed and disabled, a hand image loops from the first answer's first letter to
     * its row, and the back button is dimmed.
     */
    @Override
    public void onValidateTutorialDragNDropLetters()
    {
        // Game Helper
        GameActivity.animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);

        // Layout
        if(getAnswerToFound().getTokens().size() > 0)
        {
            // First token we want to move for tutorial
            final int sizeTokenToHide = arrayListTokenView.size() - level.getAnswers().get(0).getLength();

            // Dim and disable the tokens before it
            for(int i=0; i<(sizeTokenToHide); i++)
            {
                arrayListTokenView.get(i).addOpacityForTutorial();
                arrayListTokenView.get(i).setEnabled(false);
            }

            // Each tick starts one hand run: a 500 ms pause, a 1250 ms move, then the same move
            // played once more. onFinish restarts the timer, so the runs repeat until the timer is
            // cancelled.
            timerAnimationTutorialDragNDrop = new CountDownTimer(5000, 3500)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    final ArrayList<Animator> animatorList = new ArrayList<>();

                    // The first answer's row (position 0); a tick while that row is not laid out
                    // shows nothing.
                    final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(0);
                    if(answerViewHolder != null)
                    {
                        // The hand goes from just beside the first tutorial letter (token x +
                        // offset − hand width) to half a slot into the row minus the hand width,
                        // while y goes from token y + offset to the middle of the answer list.
                        ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(imageViewTutorialDragNDrop,
                                "translationX",
                                (int)(arrayListTokenView.get(sizeTokenToHide).getX())
                                        + (int) Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset))
                                        - imageViewTutorialDragNDrop.getWidth(),
                                answerViewHolder.relativeLayoutRoot.getX()
                                        + (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth) * 0.5)
                                        - imageViewTutorialDragNDrop.getWidth());
                        objectAnimatorTranslateX.setDuration(1250);
                        animatorList.add(objectAnimatorTranslateX);

                        ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(imageViewTutorialDragNDrop,
                                "translationY",
                                (int)(arrayListTokenView.get(sizeTokenToHide).getY())
                                        + (int) Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset)),
                                recyclerViewAnswer.getHeight() / 2);
                        objectAnimatorTranslateY.setDuration(1250);
                        animatorList.add(objectAnimatorTranslateY);

                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.playTogether(animatorList);
                        animatorSet.addListener(new Animator.AnimatorListener()
                        {
                            @Override
                            public void onAnimationStart(Animator animation)
                            {
                                // The hand is put at the start point before it is made visible.
                                imageViewTutorialDragNDrop.setX(
                                        (int)(arrayListTokenView.get(sizeTokenToHide).getX())
                                                +  (int) Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset))
                                                - imageViewTutorialDragNDrop.getWidth());

                                imageViewTutorialDragNDrop.setY(
                                        (int)(arrayListTokenView.get(sizeTokenToHide).getY())
                                                + (int) Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset)));

                                imageViewTutorialDragNDrop.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation)
                            {

                                // The second move starts from the same point and ends at the same
                                // slot as the first.
                                final ArrayList<Animator> animatorList = new ArrayList<>();

                                ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(imageViewTutorialDragNDrop,
                                        "translationX",
                                        (int)(arrayListTokenView.get(sizeTokenToHide).getX())
                                                + (int) Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset))
                                                - imageViewTutorialDragNDrop.getWidth(),
                                        answerViewHolder.relativeLayoutRoot.getX()
                                                + (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth) * 0.5)
                                                - imageViewTutorialDragNDrop.getWidth());
                                objectAnimatorTranslateX.setDuration(1250);
                                animatorList.add(objectAnimatorTranslateX);

                                ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(imageViewTutorialDragNDrop,
                                        "translationY",
                                        (int)(arrayListTokenView.get(sizeTokenToHide).getY())
                                                + (int) Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset)),
                                        recyclerViewAnswer.getHeight() / 2);
                                objectAnimatorTranslateY.setDuration(1250);
                                animatorList.add(objectAnimatorTranslateY);

                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(animatorList);
                                animatorSet.addListener(new Animator.AnimatorListener()
                                {
                                    @Override
                                    public void onAnimationStart(Animator animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation)
                                    {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation)
                                    {
                                    }
                                });
                                animatorSet.start();

                            }

                            @Override
                            public void onAnimationCancel(Animator animation)
                            {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation)
                            {

                            }
                        });
                        animatorSet.setStartDelay(500);
                        animatorSet.start();
                    }
                }

                @Override
                public void onFinish()
                {
                    // Restart to loop the tutorial animation
                    timerAnimationTutorialDragNDrop.start();
                }
            };
            timerAnimationTutorialDragNDrop.start();

            frameLayoutOpacityTutorialDragNDrop.setVisibility(View.VISIBLE);

            // The back button stays dimmed during the tutorial drag step; hintTutorial restores
            // it.
            imageViewBack.setAlpha(0.5f);
        }
    }

    @Override
    public void onValidateTutorialEnd()
    {
        // Mark the last answer as found
        level.getAnswers().get(level.getAnswers().size() - 1).setState(Answer.State.FOUND);
        // saveProgression(true) then leads, when one row is updated, through onUpdateComplete to
        // levelFinished.
        answerAdapter.notifyDataSetChanged();

        // Save it
        saveProgression(true);
    }

    /**
     * With no hints left, closing that dialog opens the store of the parent class.
     */
    @Override
    public void onDismissNoMoreHintDialog()
    {
        super.showStoreDialog();
    }

    /**
     * No level is left: the activity closes with RESULT_CANCELED, still returning the level.
     */
    @Override
    public void onDismissEndOfGameDialog()
    {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("level", level);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    /**
     * Builds the token views for all answers on the picture, resets the used and slot lists, then
     * either restores saved progression or starts the level intro.
     */
    private void addLetters()
    {
        arrayListTokenUsed = new ArrayList<>();

        // Capacity is not size: the nulls added below give the list one entry per slot, so set(i)
        // works.
        arrayListTokenViewSelected = new ArrayList<>(getAnswerToFound().getLength());
        for(int i=0; i<getAnswerToFound().getLength(); i++)
        {
            arrayListTokenViewSelected.add(null);
        }

        arrayListTokenView = new ArrayList<>();

        int tokenViewWidthTouchArea = (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth));
        int tokenViewHeightTouchArea = (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight));

        if(frameLayoutTokenView.getVisibility() != View.INVISIBLE) {
            frameLayoutTokenView.setVisibility(View.INVISIBLE);
        }
        // Views of a previous level are removed; the frame stays hidden until
        // startAnimationShowLevel brings it in.
        frameLayoutTokenView.removeAllViews();
        for(Answer answer : level.getAnswers())
        {
            for (int i=0; i<answer.getTokens().size(); i++)
            {
                Token token = answer.getTokens().get(i);

                TokenView tokenView = new TokenView(this);
                tokenView.setToken(token);

                // Grid units are half a token: with an 80 px token, x 3 is 120 px right of
                // offsetXImage.
                tokenView.setX(offsetXImage + (token.getX() * (tokenViewWidthTouchArea/2)));
                tokenView.setY(offsetYImage + (token.getY() * (tokenViewHeightTouchArea/2)));
                frameLayoutTokenView.addView(tokenView);
                // Views are added in id order, which keeps arrayListTokenView.get(id) valid and
                // makes higher ids draw on top in the frame, the order letterIsInForeground relies
                // on.
                arrayListTokenView.add(tokenView);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(350);
                tokenView.startAnimation(alphaAnimation);
            }
        }

        // Reverse answer order
        Collections.reverse(level.getAnswers());
        
        // After the reverse, answers.get(i) has index i, because the loader created the answers
        // from the highest index down.
        if(AppController.prefsApp.getBoolean("tutorial_done", false))
        {
            // Once the tutorial is done, the saved progression is restored first, and its loader
            // then plays the level-number intro.
            getProgression();
        }
        else
        {
            // In the tutorial nothing is restored and the intro plays at once.
            startAnimationShowLevelNumber();
        }
    }

    private void startAnimationShowLevelNumber()
    {
        // Level intro, part one: the level label rises from below the screen to its place over 500
        // ms, decelerating; startAnimationDismissLevel follows.
        ObjectAnimator objectAnimatorLevel = ObjectAnimator.ofFloat(textViewLevel, "translationY", getScreenHeight(), 0);
        objectAnimatorLevel.setDuration(500);
        objectAnimatorLevel.setInterpolator(new DecelerateInterpolator());
        objectAnimatorLevel.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                textViewLevel.setText(String.format(java.util.Locale.getDefault(),
                        AppController.getInstance().getString(R.string.level_number),
                        level.getNumber()));
                textViewLevel.setY(getScreenHeight());
                textViewLevel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                startAnimationDismissLevel();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });

        objectAnimatorLevel.start();
    }

    private void startAnimationDismissLevel()
    {
        ArrayList<Animator> animatorList = new ArrayList<>();

        // Part two, after a 500 ms pause: the label leaves through the top while the home
        // background dims to half alpha, both over 500 ms.
        ObjectAnimator objectAnimatorLevel = ObjectAnimator.ofFloat(textViewLevel, "translationY", 0, -(getScreenHeight()));
        objectAnimatorLevel.setDuration(500);
        objectAnimatorLevel.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorLevel);

        // The dimming and the blurred background are done only while the home background is not
        // yet at 0.5, that is for the first level shown here; later levels get their background in
        // the next-level loader.
        if(imageViewBgHome.getAlpha() != 0.5f)
        {
            ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(imageViewBgHome, "alpha", 1.0f, 0.5f);
            objectAnimatorAlpha.setDuration(500);
            objectAnimatorAlpha.setInterpolator(new AccelerateInterpolator());
            animatorList.add(objectAnimatorAlpha);
        }

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                if(imageViewBgHome.getAlpha() != 0.5f)
                {
                    int identifier = getResources().getIdentifier(String.format(Locale.getDefault(), "l_%d", level.getImage()), "drawable", getPackageName());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The picture is decoded at 1/8 size (inSampleSize 8) before the blur, so a
                    // 1024 px wide picture becomes 128 px.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), identifier, options);

                    Bitmap bitmapBlured = Blur.fastblur(getApplicationContext(), bitmap, 4);

                    imageViewBackground.setImageBitmap(bitmapBlured);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                startAnimationShowLevel();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animatorSet.setStartDelay(500);
        animatorSet.start();
    }

    private void startAnimationShowLevel()
    {
        // Part three, after 750 ms: the back button drops in from above, the reload and hint
        // buttons, the picture and the token frame rise from below the screen, and the answer list
        // slides in from the right 250 ms later, each over 750 ms.
        final ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimatorBack = ObjectAnimator.ofFloat(imageViewBack, "translationY", -(imageViewBack.getHeight()), 0);
        objectAnimatorBack.setDuration(750);
        objectAnimatorBack.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorBack);

        ObjectAnimator objectAnimatorReload = ObjectAnimator.ofFloat(imageViewReload, "translationY", getScreenHeight(), 0);
        objectAnimatorReload.setDuration(750);
        objectAnimatorReload.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorReload);

        ObjectAnimator objectAnimatorHint = ObjectAnimator.ofFloat(frameLayoutHints, "translationY", getScreenHeight(), 0);
        objectAnimatorHint.setDuration(750);
        objectAnimatorHint.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorHint);

        ObjectAnimator objectAnimatorImage = ObjectAnimator.ofFloat(imageViewGame, "translationY", getScreenHeight(), 0);
        objectAnimatorImage.setDuration(750);
        objectAnimatorImage.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorImage);

        ObjectAnimator objectAnimatorToken = ObjectAnimator.ofFloat(frameLayoutTokenView, "translationY", getScreenHeight(), 0);
        objectAnimatorToken.setDuration(750);
        objectAnimatorToken.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorToken);

        ObjectAnimator objectAnimatorAnswer = ObjectAnimator.ofFloat(recyclerViewAnswer, "translationX", getScreenWidth(), 0);
        objectAnimatorAnswer.setDuration(750);
        objectAnimatorAnswer.setStartDelay(250);
        objectAnimatorAnswer.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorAnswer);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Start positions are set before the views are made visible, so each appears at
                // its start point.
                imageViewBack.setY(-(imageViewBack.getHeight()));
                imageViewBack.setVisibility(View.VISIBLE);

                imageViewReload.setY(getScreenHeight());
                imageViewReload.setVisibility(View.VISIBLE);

                frameLayoutHints.setY(getScreenHeight());
                frameLayoutHints.setVisibility(View.VISIBLE);

                imageViewGame.setY(getScreenHeight());
                imageViewGame.setVisibility(View.VISIBLE);

                frameLayoutTokenView.setY(getScreenHeight());
                frameLayoutTokenView.setVisibility(View.VISIBLE);

                recyclerViewAnswer.setX(getScreenWidth());
                recyclerViewAnswer.setY(0);
                recyclerViewAnswer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Marks the scroll as the level-start one
                stateForSmoothScrolling = StateForSmoothScrolling.ANIMATION_START_LEVEL;

                // Smooth scroll to found answer
                if(getAnswerToFound() != null)
                {
                    recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
                }
                else
                {
                    // With no current answer, the scroll goes to position 0.
                    recyclerViewAnswer.smoothScrollToPosition(0);
                }

                // Tutorial drag n drop letters
                if(!AppController.prefsApp.getBoolean("tutorial_done", false))
                {
                    // No-op animation used as a delay before showing the tutorial
                    ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1.0f, 1.0f);
                    objectAnimatorFake.setDuration(300);
                    objectAnimatorFake.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            TutorialIntro tutorialIntro = TutorialIntro.newInstance();
                            try
                            {
                                tutorialIntro.show(getFragmentManager(), "dialog_tuto_drag_n_drop_letters");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {
                        }
                    });
                    objectAnimatorFake.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }
        });
        animatorSet.setStartDelay(750);
        animatorSet.start();
    }

    /**
     * Last step of the level intro. When no scroll time was reported for a restored level whose
     * current answer is not the first, that row is centred by hand with the same estimate as
     * fadeOutGoodAnswerFinishedSmoothScroll. The input lock taken at the first focus change is
     * freed when the wait ends.
     */
    private void endAnimationShowLevelSmoothScroll(int durationSmoothScroll) {
        stateForSmoothScrolling = StateForSmoothScrolling.NONE;
        if ((durationSmoothScroll == 0) && (getAnswerToFound() != null) && (getAnswerToFound().getIndex() != 0) && AppController.prefsApp.getBoolean("tutorial_done", false)) {
            AnswerAdapter.AnswerViewHolder answerViewHolderNextAnswer = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
            float placeHolderNextAnswerX = answerViewHolderNextAnswer.relativeLayoutRoot.getX();
            float placeHolderNextAnswerWidth = answerViewHolderNextAnswer.relativeLayoutRoot.getWidth();
            int distanceForScrolling = (int)(placeHolderNextAnswerX - (getScreenWidth() / 2 - placeHolderNextAnswerWidth / 2));
            int timeForScrolling = (int) Math.ceil(Math.abs(distanceForScrolling) * (50f / getResources().getDisplayMetrics().densityDpi));
            int timeForDeceleration = (int) Math.ceil(timeForScrolling / 0.3356);
            recyclerViewAnswer.smoothScrollBy(distanceForScrolling, 0);
            durationSmoothScroll = timeForScrolling + timeForDeceleration;
        }
        // no-op animation used as a timer for the smooth scroll duration
        ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1.0f, 1.0f).setDuration(durationSmoothScroll);
        objectAnimatorFake.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerViewAnswer.removeOnItemTouchListener(disabler);
                animationInProgress = false;
                isUiSet = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimatorFake.start();
    }

    /**
     * Clears the end-of-level screen once the next level's progression row is inserted. The
     * visible congratulation label flies up, the ad drops below the screen and the validate button
     * fades, all over 750 ms; then a new ad is requested and the next level's answers are loaded.
     */
    private void startAnimationDismissCongrats() {
        ArrayList<Animator> animatorList = new ArrayList<>();
        if (textViewCongratsReward.getVisibility() == View.VISIBLE) {
            // The reward label starts from the height startAnimationLevelFinishedAfterReward
            // raised it to, −(reward y − plain y).
            ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongratsReward, "translationY", -(initialYCongratsReward - initialYCongrats), -getScreenHeight() + textViewCongratsReward.getHeight()).setDuration(750);
            objectAnimatorCongrats.setInterpolator(new AccelerateInterpolator());
            animatorList.add(objectAnimatorCongrats);
        }
        else {
            ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongrats, "translationY", 0, -getScreenHeight() + textViewCongrats.getHeight()).setDuration(750);
            objectAnimatorCongrats.setInterpolator(new AccelerateInterpolator());
            animatorList.add(objectAnimatorCongrats);
        }
        ObjectAnimator objectAnimatorCrossAd = ObjectAnimator.ofFloat(frameLayoutNativeAd, "translationY", 0, getScreenHeight() * 2 - imageViewValidate.getHeight()).setDuration(750);
        objectAnimatorCrossAd.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorCrossAd);
        ObjectAnimator objectAnimatorValidate = ObjectAnimator.ofFloat(imageViewValidate, "alpha", 1.0f, 0.0f).setDuration(750);
        objectAnimatorValidate.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorValidate);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Input is locked here; the next level's intro frees it.
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Faded out: hidden so that it takes no tap on the next level.
                imageViewValidate.setVisibility(View.INVISIBLE);
                refreshNativeAd();
                getAnswersFromLevel();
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
     * Reload has two cases. With non-hint letters in the current answer, those letters are sent
     * back (RELOAD scroll, then reloadSmoothScroll). With none, the last earlier answer that holds
     * a non-hint letter is reopened: the current answer fades out (HIDE_ANIM), then
     * onAnimationFadeOutReloadFinished scrolls to that answer and sends its letters back.
     */
    private void reload() {
        int firstIndex = getPositionFirstTokenViewSelected();
        if (getAnswerToFound() != null) {
            if (firstIndex == -1) { // case no answer selected
                if (getAnswerToFound().getIndex() != 0) {
                    // The search starts at the answer just before the current one.
                    int indexAnswerAfterReload = getIndexAnswerAfterReload(getAnswerToFound().getIndex() - 1);
                    if (indexAnswerAfterReload != -1) {
                        answerPosition = indexAnswerAfterReload;

                        recyclerViewAnswer.addOnItemTouchListener(disabler);

                        animationInProgress = true;

                        SoundManager.getInstance().playEvtReload();

                        getAnswerToFound().setState(Answer.State.HIDE_ANIM);
                        answerAdapter.notifyDataSetChanged();
                    }
                    else {
                        AppLog.d("do nothing all previous answers are HINT");
                    }
                }
                else {
                    AppLog.d("reload empty, nothing to do");
                }
            }
            else {
                recyclerViewAnswer.addOnItemTouchListener(disabler);

                animationInProgress = true;

                SoundManager.getInstance().playEvtReload();

                stateForSmoothScrolling = StateForSmoothScrolling.RELOAD;
                recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
            }
        }
    }

    /**
     * Walks back from the given index to the first answer with a letter not placed by a hint. With
     * the current answer at 2, answer 1 all hints and answer 0 with a player letter, the call with
     * 1 recurses to 0 and returns 0. If every earlier answer is all hints, or there are no
     * answers, it returns -1.
     */
    private int getIndexAnswerAfterReload(int indexAnswerToCheck) {
        if (level.getAnswers().size() != 0) {
            Answer answer = level.getAnswers().get(indexAnswerToCheck);
            for (int i = 0; i < answer.getLength(); i++) {
                if (answer.getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT) {
                    return indexAnswerToCheck;
                }
            }
            if (indexAnswerToCheck != 0) {
                return getIndexAnswerAfterReload(indexAnswerToCheck - 1);
            }
            return -1;
        }
        return -1;
    }

    /**
     * Sends each non-hint letter of the current answer back to the picture once the scroll to it
     * has ended. Letters go from the last slot to the first, each 100 ms after the one before: it
     * shrinks to nothing in its slot over 350 ms, jumps to its grid spot and grows back over 350
     * ms. Input is freed when the lowest such slot (firstIndex) finishes; it starts last, so it
     * ends last.
     */
    private void reloadSmoothScroll(int durationSmoothScroll) {
        stateForSmoothScrolling = StateForSmoothScrolling.NONE;
        // no-op animation used as a timer for the smooth scroll duration
        ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1.0f, 1.0f).setDuration(durationSmoothScroll);
        objectAnimatorFake.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                answerViewHolderForReload = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
                // Both branches run the same animation; this one walks the slot views, the other
                // walks the answer's placed tokens.
                if (getAnswerToFound().getIndex() == 0) {
                    int firstIndex = getPositionFirstTokenViewSelected();
                    int i;
                    int delay = 0;
                    for (i = arrayListTokenViewSelected.size() - 1; i >= 0; i--) {
                        final TokenView tokenView = arrayListTokenViewSelected.get(i);
                        if (tokenView != null) {
                            // Hint letters stay in their slots; only the player's letters are
                            // returned.
                            if (getAnswerToFound().getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT) {
                                ArrayList<Animator> animatorList = new ArrayList<>();
                                ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 1.0f, 0.0f).setDuration(350);
                                objectAnimatorScaleX.setInterpolator(new AccelerateInterpolator());
                                animatorList.add(objectAnimatorScaleX);
                                ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 1.0f, 0.0f).setDuration(350);
                                objectAnimatorScaleY.setInterpolator(new AccelerateInterpolator());
                                animatorList.add(objectAnimatorScaleY);
                                final int finalI = i;
                                AnimatorSet set = new AnimatorSet();
                                set.playTogether(animatorList);
                                set.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        int offsetTokenViewX = (int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewOffsetReload)) + finalI * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));
                                        tokenView.setX(answerViewHolderForReload.relativeLayoutRoot.getX() + offsetTokenViewX);
                                        tokenView.setY(0);
                                        tokenView.setTokenViewForGoodAnswerAnimation();
                                        tokenView.setVisibility(View.VISIBLE);
                                        // The state is reset as the shrink starts:
                                        // VISIBLE_ANSWER_HINT keeps its hint marker as
                                        // VISIBLE_HINT, and other slots become empty.
                                        if (getAnswerToFound().getTokens().get(finalI).getStateAnswer() == Token.StateAnswer.VISIBLE_ANSWER_HINT) {
                                            getAnswerToFound().getTokens().get(finalI).setStateAnswer(Token.StateAnswer.VISIBLE_HINT);
                                        }
                                        else {
                                            getAnswerToFound().getTokens().get(finalI).setStateAnswer(Token.StateAnswer.INVISIBLE);
                                        }
                                        answerAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        ArrayList<Animator> animatorList = new ArrayList<>();
                                        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 0.0f, 1.0f).setDuration(350);
                                        objectAnimatorScaleX.setInterpolator(new AccelerateInterpolator());
                                        animatorList.add(objectAnimatorScaleX);
                                        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 0.0f, 1.0f).setDuration(350);
                                        objectAnimatorScaleY.setInterpolator(new AccelerateInterpolator());
                                        animatorList.add(objectAnimatorScaleY);
                                        AnimatorSet set = new AnimatorSet();
                                        set.playTogether(animatorList);
                                        set.addListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(Animator animation) {
                                                tokenView.setX(getAnswerToFound().getTokensAnswer().get(finalI).getX() * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2) + offsetXImage);
                                                tokenView.setY(getAnswerToFound().getTokensAnswer().get(finalI).getY() * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2) + offsetYImage);
                                                tokenView.setTokenViewForGame();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The records change only when the letter is back on
                                                // the picture.
                                                removeTokenUsed(tokenView.getToken());
                                                removeTokenViewSelected(finalI);
                                                getAnswerToFound().removeTokenAnswer(finalI);
                                                if (finalI == firstIndex) {
                                                    animationInProgress = false;
                                                    recyclerViewAnswer.removeOnItemTouchListener(disabler);
                                                }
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

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                set.setStartDelay(delay);
                                set.start();
                                // With slots 0 to 3 all holding player letters, slot 3 starts at 0
                                // ms and slot 0 at 300 ms, so the last one ends at 300 + 700 =
                                // 1000 ms.
                                delay += 100;
                            }
                        }
                    }
                }
                else {
                    if (!isArrayListTokenViewSelectedNull()) {
                        int i;
                        int delay = 0;
                        for (i = getAnswerToFound().getLength() - 1; i >= 0; i--) {
                            // Read before any of these animations has ended, so each pass gets the
                            // same value.
                            int firstIndex = getPositionFirstTokenViewSelected();
                            if (getAnswerToFound().getTokensAnswer().get(i) != null) {
                                if (getAnswerToFound().getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT) {
                                    final TokenView tokenView = arrayListTokenView.get(getAnswerToFound().getTokensAnswer().get(i).getId());
                                    ArrayList<Animator> animatorList = new ArrayList<>();
                                    ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 1.0f, 0.0f).setDuration(350);
                                    animatorList.add(objectAnimatorScaleX);
                                    ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 1.0f, 0.0f).setDuration(350);
                                    animatorList.add(objectAnimatorScaleY);
                                    final int finalI = i;
                                    AnimatorSet set = new AnimatorSet();
                                    set.playTogether(animatorList);
                                    set.addListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            int offsetTokenViewX = (int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewOffsetReload)) + finalI * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));
                                            tokenView.setX(answerViewHolderForReload.relativeLayoutRoot.getX() + offsetTokenViewX);
                                            tokenView.setY(0);
                                            tokenView.setTokenViewForGoodAnswerAnimation();
                                            tokenView.setVisibility(View.VISIBLE);
                                            if (getAnswerToFound().getTokens().get(finalI).getStateAnswer() == Token.StateAnswer.VISIBLE_ANSWER_HINT) {
                                                getAnswerToFound().getTokens().get(finalI).setStateAnswer(Token.StateAnswer.VISIBLE_HINT);
                                            }
                                            else {
                                                getAnswerToFound().getTokens().get(finalI).setStateAnswer(Token.StateAnswer.INVISIBLE);
                                            }
                                            answerAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            ArrayList<Animator> animatorList = new ArrayList<>();
                                            ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 0.0f, 1.0f).setDuration(350);
                                            animatorList.add(objectAnimatorScaleX);
                                            ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 0.0f, 1.0f).setDuration(350);
                                            animatorList.add(objectAnimatorScaleY);
                                            AnimatorSet set = new AnimatorSet();
                                            set.playTogether(animatorList);
                                            set.addListener(new Animator.AnimatorListener() {
                                                @Override
                                                public void onAnimationStart(Animator animation) {
                                                    tokenView.setX(getAnswerToFound().getTokensAnswer().get(finalI).getX() * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2) + offsetXImage);
                                                    tokenView.setY(getAnswerToFound().getTokensAnswer().get(finalI).getY() * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2) + offsetYImage);
                                                    tokenView.setTokenViewForGame();
                                                    tokenView.removeOpacityForReloadAnimation();
                                                }

                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    removeTokenUsed(tokenView.getToken());
                                                    removeTokenViewSelected(finalI);
                                                    getAnswerToFound().removeTokenAnswer(finalI);
                                                    if (finalI == firstIndex) {
                                                        animationInProgress = false;
                                                        recyclerViewAnswer.removeOnItemTouchListener(disabler);
                                                    }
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

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                                    set.setStartDelay(delay);
                                    set.start();
                                    delay += 100;
                                }
                            }
                        }
                    }
                    else {
                        getAnswerToFound().setState(Answer.State.HIDE_ANIM);
                        answerAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimatorFake.start();
    }

    /**
     * Scrolls to the reopened answer; reloadTokenForAnswerSmoothScroll continues once the duration
     * is known.
     */
    private void reloadTokenForAnswer(int positionAnswer) {
        stateForSmoothScrolling = StateForSmoothScrolling.RELOAD_ANSWER_FOUND;
        recyclerViewAnswer.smoothScrollToPosition(positionAnswer);
    }

    /**
     * Sends the letters of the reopened answer (answerPosition) back to the picture, from the last
     * slot to the first, 100 ms apart, skipping hint slots. Each shrinks in its slot with the
     * reload look, returns to its grid spot and grows back. When the first non-hint slot is done,
     * the answer enters NORMAL_ANIM_TO_RELOAD, which onAnimationFadeInReloadFinished completes.
     */
    private void reloadTokenForAnswerSmoothScroll(int durationSmoothScroll) {

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;
        final ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1f, 1f).setDuration(durationSmoothScroll);
        objectAnimatorFake.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(answerPosition);
                int delay = 0;
                for (int index = level.getAnswers().get(answerPosition).getTokens().size() - 1; index >= 0; index--) {
                    final int finalIndex = index;
                    // First slot whose expected token is not a hint, whatever is placed there.
                    final int firstIndex = getPositionFirstTokenViewReloadInAnswer(level.getAnswers().get(answerPosition));
                    final TokenView tokenView = arrayListTokenView.get(level.getAnswers().get(answerPosition).getTokensAnswer().get(index).getId());
                    if (tokenView != null && level.getAnswers().get(answerPosition).getTokens().get(index).getStateAnswer() != StateAnswer.HINT) {
                        final ArrayList<Animator> animatorList = new ArrayList<>();
                        final ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 1f, 0f).setDuration(350);
                        animatorList.add(objectAnimatorScaleX);

                        final ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 1f, 0f).setDuration(350);
                        animatorList.add(objectAnimatorScaleY);

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(animatorList);
                        set.addListener(new AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                final int offsetTokenViewX =
                                        (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewOffsetReload))
                                                + (finalIndex)
                                                * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth))
                                                + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));

                                // A row not laid out yet (or off screen) leaves the token where it
                                // was placed.
                                if (answerViewHolder != null) {
                                    tokenView.setX(answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX);
                                }
                                tokenView.setY(0);
                                tokenView.setTokenViewForReloadAnimation();
                                tokenView.addOpacityForReloadAnimation();
                                tokenView.setVisibility(View.VISIBLE);

                                if (level.getAnswers().get(answerPosition).getTokens().get(finalIndex).getStateAnswer() == StateAnswer.VISIBLE_ANSWER_HINT) {
                                    level.getAnswers().get(answerPosition).getTokens().get(finalIndex).setStateAnswer(StateAnswer.VISIBLE_HINT);
                                }

                                else {
                                    level.getAnswers().get(answerPosition).getTokens().get(finalIndex).setStateAnswer(StateAnswer.INVISIBLE);
                                }

                                answerAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                final ArrayList<Animator> animatorList = new ArrayList<>();
                                final ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 0f, 1f).setDuration(350);
                                animatorList.add(objectAnimatorScaleX);

                                final ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 0f, 1f).setDuration(350);
                                animatorList.add(objectAnimatorScaleY);

                                AnimatorSet set = new AnimatorSet();
                                set.playTogether(animatorList);
                                set.addListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        tokenView.setX(
                                                offsetXImage + level.getAnswers().get(answerPosition).getTokensAnswer().get(finalIndex).getX()
                                                        * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2));
                                        tokenView.setY(
                                                offsetYImage + level.getAnswers().get(answerPosition).getTokensAnswer().get(finalIndex).getY()
                                                        * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2));
                                        tokenView.setTokenViewForGame();
                                        tokenView.removeOpacity();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Each token leaves the used list and the answer only after
                                        // its own grow animation ends, so the answer empties one
                                        // slot at a time.
                                        removeTokenUsed(tokenView.getToken());
                                        level.getAnswers().get(answerPosition).removeTokenAnswer(finalIndex);
                                        if (finalIndex == firstIndex) {
                                            level.getAnswers().get(answerPosition).setState(State.NORMAL_ANIM_TO_RELOAD);
                                            answerAdapter.notifyDataSetChanged();
                                        }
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

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                        set.setStartDelay(delay);
                        set.start();
                        delay = delay + 100;
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimatorFake.start();
    }

    /**
     * The guided hint: the overlay and the explanation fade out over 350 ms, the dimmed tokens are
     * enabled again, the back button is restored and the overlay buttons hidden, then a normal
     * hint is played; showHint gives this first one for free.
     */
    private void hintTutorial() {
        FacebookAnalyticsManager.logTutorialHint();
        ArrayList<Animator> animatorList = new ArrayList<>();
        final ObjectAnimator objectAnimatorAlphaFrameLayout = ObjectAnimator.ofFloat(frameLayoutOpacityTutorialHint, "alpha", 1.0f, 0.0f).setDuration(350);
        animatorList.add(objectAnimatorAlphaFrameLayout);

        final ObjectAnimator objectAnimatorAlphaTextViewTutorialHintText = ObjectAnimator.ofFloat(textViewTutorialHintText, "alpha", 1.0f, 0.0f).setDuration(350);
        animatorList.add(objectAnimatorAlphaTextViewTutorialHintText);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                imageViewBack.setAlpha(1.0f);
                final int sizeTokenToHide = arrayListTokenView.size() - level.getAnswers().get(0).getLength();
                for (int i = 0; i < sizeTokenToHide; i++) {
                    arrayListTokenView.get(i).setEnabled(true);
                }

                imageViewTutorialHints.setVisibility(View.INVISIBLE);
                textViewTutorialHints.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                frameLayoutOpacityTutorialHint.setVisibility(View.INVISIBLE);
                textViewTutorialHintText.setVisibility(View.INVISIBLE);
                hint();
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
     * Checks that a hint can be given, then scrolls to the current answer, and hintSmoothScroll
     * does the work. Hints fill slots from the left, so a HINT in the last slot means every slot
     * is hinted and nothing happens. With no hint to spend, the no-more-hints dialog opens
     * instead.
     */
    private void hint() {
        AppLog.d("getHints: " + PlayerManager.getHints());
        if (getAnswerToFound().getTokens().size() > 0) {
            if (getAnswerToFound().getTokens().get(getAnswerToFound().getTokens().size() - 1).getStateAnswer() != StateAnswer.HINT) {
                if (PlayerManager.canDebitHints(1)) {
                    stateForSmoothScrolling = StateForSmoothScrolling.HINT;
                    recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
                } else {
                    NoMoreHintDialog noMoreHintDialog = NoMoreHintDialog.newInstance();
                    noMoreHintDialog.show(getFragmentManager(), "dialog_no_more_hint");
                }
            } else {
                AppLog.d("all Token in current answer are in State HINT");
            }
        }
    }

    private void hintSmoothScroll(int durationSmoothScroll) {
        stateForSmoothScrolling = StateForSmoothScrolling.NONE;
        final ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1f, 1f).setDuration(durationSmoothScroll);
        objectAnimatorFake.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                recyclerViewAnswer.addOnItemTouchListener(disabler);
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // First slot not yet filled by a hint: 2 for [HINT, HINT, VISIBLE_ANSWER,
                // INVISIBLE].
                final int index = getHintIndex();

                if (getAnswerToFound().getTokensAnswer().get(index) != null) {
                    final Token tokenExpected = getAnswerToFound().getTokens().get(index);
                    final Token tokenAnswer = getAnswerToFound().getTokensAnswer().get(index);

                    // The player already put the right token there: it becomes a hint at once and
                    // is charged, with no flight.
                    if (tokenAnswer.getId() == tokenExpected.getId()) {
                        PlayerManager.debitHints(1);
                        SoundManager.getInstance().playEvtHint();
                        level.setCountJoker(level.getCountJoker() + 1);
                        if (PlayerManager.getHints() > 0) {
                            if (PlayerManager.getHints() > 9999) {
                                textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
                            } else if (PlayerManager.getHints() > 999) {
                                textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
                            } else {
                                textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
                            }
                            textViewHints.setText(String.valueOf(PlayerManager.getHints()));
                        } else {
                            textViewHints.setText("+");
                        }
                        getAnswerToFound().getTokens().get(index).setStateAnswer(StateAnswer.HINT);
                        answerAdapter.notifyDataSetChanged();
                        animationInProgress = false;
                        recyclerViewAnswer.removeOnItemTouchListener(disabler);
                    } else {
                        // A wrong token in the slot flies back to the picture first; showHint then
                        // fills the freed slot.
                        final TokenView tokenViewToReplace = arrayListTokenViewSelected.get(index);
                        if (tokenViewToReplace != null) {
                            final ArrayList<Animator> animatorList = new ArrayList<>();
                            final int offsetTokenViewX =
                                    (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewOffsetHint))
                                            + ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth))
                                            + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))
                                    ) * index;

                            final AnswerAdapter.AnswerViewHolder answerViewHolder =
                                    (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

                            if (answerViewHolder != null) {

                                final ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(
                                        tokenViewToReplace, "translationX",
                                        answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX,
                                        offsetXImage + getAnswerToFound().getTokensAnswer().get(index).getX()
                                                * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2)).setDuration(200);
                                animatorList.add(objectAnimatorTranslateX);

                                final ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenViewToReplace, "translationY",
                                        answerViewHolder.relativeLayoutRoot.getY(),
                                        offsetYImage + getAnswerToFound().getTokensAnswer().get(index).getY()
                                                * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2)).setDuration(200);
                                animatorList.add(objectAnimatorTranslateY);

                                AnimatorSet set = new AnimatorSet();
                                set.playTogether(animatorList);
                                set.addListener(new AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        tokenViewToReplace.setVisibility(View.VISIBLE);
                                        // Setting INVISIBLE clears any hint marker in that slot,
                                        // which is about to receive the hint letter.
                                        getAnswerToFound().getTokens().get(index).setStateAnswer(StateAnswer.INVISIBLE);
                                        answerAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        removeTokenUsed(tokenViewToReplace.getToken());
                                        removeTokenViewSelected(index);
                                        getAnswerToFound().removeTokenAnswer(index);
                                        showHint(index);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                                set.start();
                            } else {
                                // No row to fly from: nothing is charged, and the input is freed.
                                animationInProgress = false;
                                recyclerViewAnswer.removeOnItemTouchListener(disabler);
                            }
                        } else {
                            // No letter view to send back: likewise.
                            animationInProgress = false;
                            recyclerViewAnswer.removeOnItemTouchListener(disabler);
                        }
                    }
                } else {
                    // Empty slot: the hint is played straight away.
                    showHint(index);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimatorFake.start();
    }

    /**
     * Counts the leading HINT slots; this equals the token count only when all are hints, which
     * hint() rules out.
     */
    private int getHintIndex() {
        int hintIndex = 0;
        for (Token token : getAnswerToFound().getTokens()) {
            if (token.getStateAnswer() == StateAnswer.HINT) {
                hintIndex++;
            } else {
                break;
            }
        }
        return hintIndex;
    }

	/**
	 * Places the correct letter in slot hintIndex, marked HINT, and charges one hint except for
	 * the tutorial's first. The expected token is used if it is free; if another answer holds it,
	 * a free token with the same letter is used instead; if it sits in another slot of this
	 * answer, it is moved within the row. Each path ends in checkAnswer or, with no usable token,
	 * frees input.
	 */
	private void showHint(final int hintIndex)
		{
		if(AppController.prefsApp.getBoolean("tutorial_done", false))
			{
			// Debit hints
			PlayerManager.debitHints(1);
			level.setCountJoker(level.getCountJoker() + 1);
			}
		else if(AppController.prefsApp.getBoolean("tutorial_hint_done", false))
			{
			//Debit hints
			PlayerManager.debitHints(1);
			level.setCountJoker(level.getCountJoker() + 1);
			}
		else
			{
			// First use of the hint joker (TUTORIAL)
			AppController.editorApp.putBoolean("tutorial_hint_done", true).commit();
			}

		SoundManager.getInstance().playEvtHint();

		// Get Hint
		Token tokenHint;

		if(PlayerManager.getHints() > 0)
			{
			// Check text size hints
			if(PlayerManager.getHints() > 9999)
				{
				textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
				}
			else if(PlayerManager.getHints() > 999)
				{
				textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
				}
			else
				{
				textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
				}

			textViewHints.setText(String.valueOf(PlayerManager.getHints()));
			}
		else
			{
			textViewHints.setText("+");
			}

		Token tokenAnswer = getAnswerToFound().getTokens().get(hintIndex);

		final ArrayList<Animator> animatorList = new ArrayList<>();
		boolean tokenAlreadyUsed = false;

		// Looks through the placed tokens of every other answer for the expected token's id.
		for(int i = 0; i < level.getAnswers().size(); i++)
			{
			if(i != getAnswerToFound().getIndex())
				{
				final Answer answer = level.getAnswers().get(i);
				for(int j = 0; j < answer.getTokensAnswer().size(); j++)
					{
					final Token t = answer.getTokensAnswer().get(j);
					if(t != null && tokenAnswer.getId() == t.getId())
						{
						tokenAlreadyUsed = true;
						break;
						}
					}
				}
			}

		// With no free token of that letter left, the one placed in another slot of this word is
		// moved instead, as the word's own token would be.
		if(tokenAlreadyUsed && getTokenHintNotUsed(tokenAnswer, 0) == null)
			{
			for(TokenView tokenViewSelected : arrayListTokenViewSelected)
				{
				// Letters match ignoring case; with several matches the last slot's token wins, as
				// the loop does not stop at the first.
				if(tokenViewSelected != null && tokenViewSelected.getToken().getLetter().equalsIgnoreCase(tokenAnswer.getLetter()))
					{
					tokenAnswer = tokenViewSelected.getToken();
					tokenAlreadyUsed = false;
					}
				}
			}

		if(!tokenAlreadyUsed)
			{
			tokenHint = tokenAnswer;

			boolean tokenInAnotherSlot = false;

			Token tokenInAnswer = null;
			int indexTokenInAnswer = -1;

			// Finds whether the chosen token already sits in a slot of this answer, and in which
			// one.
			for(int j = 0; j < arrayListTokenViewSelected.size(); j++)
				{
				if(arrayListTokenViewSelected.get(j) != null)
					{
					tokenInAnswer = arrayListTokenViewSelected.get(j).getToken();

					if(tokenInAnswer.getId() == tokenHint.getId())
						{
						indexTokenInAnswer = j;
						tokenInAnotherSlot = true;
						break;
						}
					}
				}

			if(!tokenInAnotherSlot)
				{
				// Animation object
				final TokenView tokenView = arrayListTokenView.get(tokenHint.getId());

				// Flight from the token's grid spot on the picture to slot hintIndex: inset plus
				// slot × (slot width + gap) into the row, at y 0.
				int offsetTokenViewX = (int)Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * hintIndex);

				AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

				ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", offsetXImage + (tokenHint.getX() * (int)Math.ceil((getResources().getDimension(R.dimen.gameTokenViewWidth) / 2f))), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200L);
				animatorList.add(objectAnimatorTranslateX);

				ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", offsetYImage + (tokenHint.getY() * (int)Math.ceil((getResources().getDimension(R.dimen.gameTokenViewHeight) / 2f))), 0).setDuration(200L);
				animatorList.add(objectAnimatorTranslateY);

				AnimatorSet set = new AnimatorSet();
				set.playTogether(animatorList);

				set.addListener(new Animator.AnimatorListener()
					{
					@Override
					public void onAnimationStart(Animator animation)
						{
						final TextView textView = tokenView.textView;
						// The letter takes the orangeLevelNumber colour, the colour
						// goodAnswerSmoothScroll also gives hint letters.
						textView.setTextColor(ContextCompat.getColor(GameActivity.this.getApplicationContext(), R.color.orangeLevelNumber));
						}

					@Override
					public void onAnimationEnd(Animator animation)
						{
						// The hint letter is recorded like a placed letter, and then its slot is
						// set to HINT.
						arrayListTokenUsed.add(tokenHint);
						addTokenViewSelected(hintIndex, tokenView);
						getAnswerToFound().addTokenAnswer(hintIndex, tokenHint);
						getAnswerToFound().getTokens().get(hintIndex).setStateAnswer(Token.StateAnswer.HINT);
						answerAdapter.notifyDataSetChanged();

						tokenView.setVisibility(View.INVISIBLE);

						animationInProgress = false;
						recyclerViewAnswer.removeOnItemTouchListener(disabler);

						// Check answer
						checkAnswer();
						}

					@Override
					public void onAnimationCancel(Animator animation)
						{
						}

					@Override
					public void onAnimationRepeat(Animator animation)
						{
						}
					});
				set.start();
				}
			else
				{
				// Animation object
				final TokenView tokenView = arrayListTokenView.get(tokenInAnswer.getId());

				int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * hintIndex);
				// Moving inside the row: from slot indexTokenInAnswer to slot hintIndex, both
				// measured the same way.
				int offsetTokenViewInAnswerX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * indexTokenInAnswer);

				AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

				ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", offsetTokenViewInAnswerX + answerViewHolder.relativeLayoutRoot.getX(), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200L);
				animatorList.add(objectAnimatorTranslateX);

				ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", answerViewHolder.relativeLayoutRoot.getY(), 0).setDuration(200L);
				animatorList.add(objectAnimatorTranslateY);

				AnimatorSet set = new AnimatorSet();
				set.playTogether(animatorList);

				final int finalIndexTokenInAnswer = indexTokenInAnswer;
				set.addListener(new Animator.AnimatorListener()
					{
					@Override
					public void onAnimationStart(Animator animation)
						{
						tokenView.setVisibility(View.VISIBLE);

						final TextView textView = tokenView.textView;
						textView.setTextColor(ContextCompat.getColor(GameActivity.this.getApplicationContext(), R.color.orangeLevelNumber));

						// The old slot is emptied as the move starts.
						getAnswerToFound().getTokens().get(finalIndexTokenInAnswer).setStateAnswer(Token.StateAnswer.INVISIBLE);

						answerAdapter.notifyDataSetChanged();
						}

					@Override
					public void onAnimationEnd(Animator animation)
						{
						removeTokenViewSelected(finalIndexTokenInAnswer);
						getAnswerToFound().removeTokenAnswer(finalIndexTokenInAnswer);

						addTokenViewSelected(hintIndex, tokenView);
						getAnswerToFound().addTokenAnswer(hintIndex, tokenHint);
						getAnswerToFound().getTokens().get(hintIndex).setStateAnswer(Token.StateAnswer.HINT);
						answerAdapter.notifyDataSetChanged();

						tokenView.setVisibility(View.INVISIBLE);

						animationInProgress = false;
						recyclerViewAnswer.removeOnItemTouchListener(disabler);

						// Check answer
						checkAnswer();
						}

					@Override
					public void onAnimationCancel(Animator animation)
						{
						}

					@Override
					public void onAnimationRepeat(Animator animation)
						{
						}
					});
				set.start();
				}
			}
		else
			{
			// Find other token using same letter
			tokenHint = getTokenHintNotUsed(tokenAnswer, 0);

			if(tokenHint != null)
				{
				// Animation object
				final TokenView tokenView = arrayListTokenView.get(tokenHint.getId());

				int offsetTokenViewX = (int)Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * hintIndex);

				AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

				ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", offsetXImage + (tokenHint.getX() * (int)Math.ceil((getResources().getDimension(R.dimen.gameTokenViewWidth) / 2f))), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200L);
				animatorList.add(objectAnimatorTranslateX);

				ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", offsetYImage + (tokenHint.getY() * (int)Math.ceil((getResources().getDimension(R.dimen.gameTokenViewHeight) / 2f))), 0).setDuration(200L);
				animatorList.add(objectAnimatorTranslateY);

				AnimatorSet set = new AnimatorSet();
				set.playTogether(animatorList);

				set.addListener(new Animator.AnimatorListener()
					{
					@Override
					public void onAnimationStart(Animator animation)
						{
						final TextView textView = tokenView.textView;
						textView.setTextColor(ContextCompat.getColor(GameActivity.this.getApplicationContext(), R.color.orangeLevelNumber));
						}

					@Override
					public void onAnimationEnd(Animator animation)
						{
						arrayListTokenUsed.add(tokenHint);
						addTokenViewSelected(hintIndex, tokenView);
						getAnswerToFound().addTokenAnswer(hintIndex, tokenHint);
						getAnswerToFound().getTokens().get(hintIndex).setStateAnswer(Token.StateAnswer.HINT);
						answerAdapter.notifyDataSetChanged();
						tokenView.setVisibility(View.INVISIBLE);

						animationInProgress = false;
						recyclerViewAnswer.removeOnItemTouchListener(disabler);

						// Check answer
						checkAnswer();
						}

					@Override
					public void onAnimationCancel(Animator animation)
						{
						}

					@Override
					public void onAnimationRepeat(Animator animation)
						{
						}
					});

				set.start();
				}
			else
				{
				// No letter of that kind is left to place: the input is freed.
				animationInProgress = false;
				recyclerViewAnswer.removeOnItemTouchListener(disabler);
				}
			}
		}

	/**
	 * Returns the first token from position indexArrayListToken of arrayListToken on whose letter
	 * matches ignoring case and which is not in the used list, or null. arrayListToken holds ids
	 * in descending order, so higher ids are tried first. A used match recurses from the next
	 * position, so the depth is at most the number of used tokens with that letter.
	 */
	private Token getTokenHintNotUsed(	Token token,
										int indexArrayListToken)
		{
		for(int i = indexArrayListToken; i < arrayListToken.size(); i++)
			{
			Token t = arrayListToken.get(i);
			if(token.getLetter().equalsIgnoreCase(t.getLetter()))
				{
				// Check if it's a used token
				for(int j = 0; j < arrayListTokenUsed.size(); j++)
					{
					if(arrayListTokenUsed.get(j).getId() == t.getId())
						{
						// Check next token
						return getTokenHintNotUsed(token, i + 1);
						}
					}

				return t;
				}
			}

		return null;
		}

	private void launchCrossPromo()
		{
		try
			{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanrevio.kezako.mystery")));
			}
		catch(ActivityNotFoundException anfe)
			{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.lanrevio.kezako.mystery")));
			}
		}

	/**
	 * Check that no unused token lies over the clicked one
	 *
	 * @param tokenViewClicked
	 * 		View clicked
	 * @return true if no unused token overlaps it
	 */
	private boolean letterIsInForeground(TokenView tokenViewClicked)
		{
		// Tokens are 2 × 2 grid units, so each is a Rect from (x, y) to (x + 2, y + 2).
		// Rect.intersects needs a real overlap: on the same row, tokens at x 0 and x 1 overlap,
		// while tokens at x 0 and x 2 only touch and do not count.
		Token t = (Token)tokenViewClicked.getTag();
		int leftClicked = t.getX();
		int topClicked = t.getY();
		int rightClicked = leftClicked + 2;
		int bottomClicked = topClicked + 2;
		Rect rect1 = new Rect(leftClicked, topClicked, rightClicked, bottomClicked);

		// arrayListToken is reversed, so position size − i − 1 holds the token with id i; the loop
		// visits ids from the clicked id + 1 to the last, the tokens drawn above it.
		for(int i = t.getId() + 1; i < arrayListToken.size(); i++)
			{
			Token tokenToCheck = arrayListToken.get(arrayListToken.size() - i - 1);
			int leftToCheck = tokenToCheck.getX();
			int topToCheck = tokenToCheck.getY();
			int rightToCheck = leftToCheck + 2;
			int bottomToCheck = topToCheck + 2;
			Rect rect2 = new Rect(leftToCheck, topToCheck, rightToCheck, bottomToCheck);

			if(Rect.intersects(rect1, rect2))
				{
				// Check used letter, don't check intersect for used letter
				boolean isLetterUsed = false;
				for(int j = 0; j < arrayListTokenUsed.size(); j++)
					{
					if(arrayListTokenUsed.get(j).getId() == tokenToCheck.getId())
						{
						// Is a used letter
						isLetterUsed = true;
						break;
						}
					}

				if(!isLetterUsed)
					{
					AppLog.d(String.valueOf(leftClicked));
					AppLog.d(String.valueOf(topClicked));
					AppLog.d(String.valueOf(rightClicked));
					AppLog.d(String.valueOf(bottomClicked));

					AppLog.d(String.valueOf(leftToCheck));
					AppLog.d(String.valueOf(topToCheck));
					AppLog.d(String.valueOf(rightToCheck));
					AppLog.d(String.valueOf(bottomToCheck));

					AppLog.d("COLLISION");

					return false;
					}
				}
			}

		return true;
		}

	/**
	 * Check the current answer once all its letters are placed
	 */
	private void checkAnswer()
		{
		// getCurrentAnswerStr skips empty slots, so its length is the number of filled slots and
		// the word is compared only when all are filled. For the word CAT with slots [C, empty, T]
		// it gives CT, length 2, and no check runs.
		if(getCurrentAnswerStr().length() == getAnswerToFound().getLength())
			{
			// Check the answer
			if(getCurrentAnswerStr().equalsIgnoreCase(getAnswerToFound().getWord()))
				{
				goodAnswer();
				}
			else
				{
				wrongAnswer();
				}
			}
		}

	/**
	 * Wrong answer
	 */
	private void wrongAnswer()
		{
		AppLog.d("wrongAnswer: " + getCurrentAnswerStr());

		// Handled once the smooth scroll finishes
		stateForSmoothScrolling = StateForSmoothScrolling.WRONG_ANSWER;

		recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
		}

	/**
	 * Wrong answer animation
	 */
	private void wrongAnswerSmoothScroll(int durationSmoothScroll)
		{
		stateForSmoothScrolling = StateForSmoothScrolling.NONE;

		// Animation fake
		ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1, 1).setDuration(durationSmoothScroll);
		objectAnimatorFake.addListener(new Animator.AnimatorListener()
			{
			@Override
			public void onAnimationStart(Animator animation)
				{
				recyclerViewAnswer.addOnItemTouchListener(disabler);
				animationInProgress = true;
				}

			@Override
			public void onAnimationEnd(Animator animation)
				{
				// The WRONG state reaches the adapter through notifyDataSetChanged;
				// onAnimationWrongAnswerFinished sets it back to NORMAL and frees input.
				getAnswerToFound().setState(Answer.State.WRONG);

				answerAdapter.notifyDataSetChanged();
				}

			@Override
			public void onAnimationCancel(Animator animation)
				{
				}

			@Override
			public void onAnimationRepeat(Animator animation)
				{
				}
			});
		objectAnimatorFake.start();
		}

	/**
	 * Good answer
	 */
	private void goodAnswer()
		{
		// The found word is logged before the scroll; goodAnswerSmoothScroll takes over
		// afterwards.
		AppLog.d("goodAnswer: " + getCurrentAnswerStr());
		// Facebook logging
		FacebookAnalyticsManager.logFoundWord(getCurrentAnswerStr());

		// Handled once the smooth scroll finishes
		stateForSmoothScrolling = StateForSmoothScrolling.GOOD_ANSWER_INIT;

		recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
		}

    /**
     * Celebrates a correct answer: each slot's letter view is put on its slot, grows to 1.3× over
     * 350 ms and shrinks back over 350 ms, slot i starting i × 100 ms after the first. When the
     * last slot's shrink ends, the answer enters FOUND_ANIM, which
     * onAnimationFadeOutGoodAnswerFinished follows. For a 4-letter word the last slot starts at
     * 300 ms and ends at 1000 ms.
     */
    private void goodAnswerSmoothScroll(final int durationSmoothScroll) {

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;

        // no-op alpha animation, used only as a timer for the smooth scroll duration
        ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1.0f, 1.0f).setDuration(durationSmoothScroll);

        objectAnimatorFake.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recyclerViewAnswer.addOnItemTouchListener(disabler);
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //good answer scale token view :
                final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());


                int delay = 0;
                for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {

                    if (i % 2 != 0 || i % 2 == 0) {
                        final int finalI = i;

                        //scale up token view selected
                        final TokenView tokenView = arrayListTokenViewSelected.get(i);

                        ArrayList<Animator> animatorList = new ArrayList<>();
                        ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 1, 1.3f).setDuration(350);
                        animatorList.add(objectAnimatorScaleX);
                        ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 1, 1.3f).setDuration(350);
                        animatorList.add(objectAnimatorScaleY);


                        AnimatorSet animatorSetScale = new AnimatorSet();
                        animatorSetScale.playTogether(animatorList);


                        animatorSetScale.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                                // Slot x is the first letter child's x plus slot × (slot width +
                                // gap), measured inside the row.
                                int offsetTokenViewX = (int) answerViewHolder.linearLayoutLetters.getChildAt(0).getX() + (finalI * (((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)))));
                                tokenView.setX((answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX));
                                tokenView.setY(0);

                                // Hint letters keep the orange colour during the celebration.
                                if (getAnswerToFound().getTokens().get(finalI).getStateAnswer() == Token.StateAnswer.HINT)
                                    tokenView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orangeLevelNumber));

                                if (!AppController.prefsApp.getBoolean("tutorial_done", false)) {
                                    if (getAnswerToFound().getIndex() == 1)
                                        tokenView.setTokenViewForGoodAnswerAnimation(true);
                                    else
                                        tokenView.setTokenViewForGoodAnswerAnimation();
                                } else {
                                    tokenView.setTokenViewForGoodAnswerAnimation();
                                }


                                tokenView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                ArrayList<Animator> animatorList = new ArrayList<>();
                                ObjectAnimator objectAnimatorScaleX = ObjectAnimator.ofFloat(tokenView, "scaleX", 1.3f, 1.0f).setDuration(350);
                                animatorList.add(objectAnimatorScaleX);
                                ObjectAnimator objectAnimatorScaleY = ObjectAnimator.ofFloat(tokenView, "scaleY", 1.3f, 1.0f).setDuration(350);
                                animatorList.add(objectAnimatorScaleY);


                                AnimatorSet animatorSetScale = new AnimatorSet();
                                animatorSetScale.playTogether(animatorList);

                                animatorSetScale.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        SoundManager.getInstance().playEvtGoodAnswerScaleTokenView();


                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        //reset
                                        tokenView.setVisibility(View.INVISIBLE);
                                        // Only the last slot, which starts last, moves the answer
                                        // on.
                                        if (finalI == getAnswerToFound().getLength() - 1) { // wait last token

                                            getAnswerToFound().setState(Answer.State.FOUND_ANIM);
                                            answerAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });

                                animatorSetScale.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        animatorSetScale.setStartDelay(delay);
                        animatorSetScale.start();

                        delay += 100;
                    }

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        objectAnimatorFake.start();


    }

    /**
     * The level's current answer; the game steps here act on it.
     */
    private Answer getAnswerToFound() {
        return level.getCurrentAnswer();
    }

    /**
     * Concatenates the letters of filled slots in slot order, skipping empty ones.
     */
    private String getCurrentAnswerStr() {
        String str = "";

        for (Token t : getAnswerToFound().getTokensAnswer()) {
            if (t != null)
                str += t.getLetter();
        }

        return str;
    }

    /**
     * -1 when every slot is filled; onClickTokenView then ignores the tap.
     */
    private int getPositionFirstNullTokenViewSelected() {
        for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {
            if (arrayListTokenViewSelected.get(i) == null)
                return i;
        }
        return -1;
    }

    /**
     * First slot holding a letter that is not a hint, or -1; reload uses it to tell whether
     * anything can be returned, and the reload animations use it to know which slot finishes last.
     */
    private int getPositionFirstTokenViewSelected() {
        for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {
            if (arrayListTokenViewSelected.get(i) != null && getAnswerToFound() != null && getAnswerToFound().getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT)
                return i;

        }
        return -1;
    }

    /**
     * Unlike getPositionFirstTokenViewSelected, this looks only at the expected tokens' states,
     * not at what is placed.
     */
    private int getPositionFirstTokenViewReloadInAnswer(Answer answer) {
        for (int i = 0; i < answer.getTokens().size(); i++) {
            if (answer.getTokens().get(i) != null && answer.getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT)
                return i;

        }
        return -1;
    }

    /**
     * remove the token from the arrayList used
     *
     * @param tokenToUsedRemove Token used to remove
     */
    private void removeTokenUsed(Token tokenToUsedRemove) {
        // Removes only the first entry with the same id; nothing happens when none matches.
        for (int i = 0; i < arrayListTokenUsed.size(); i++) {
            Token token = arrayListTokenUsed.get(i);
            if (token.getId() == tokenToUsedRemove.getId()) {
                arrayListTokenUsed.remove(i);
                break;
            }
        }

    }

    /**
     * Puts the token view in the first free slot of the selected list
     *
     * @param tokenViewToAdd Token view added
     * @return Position of the token view selected, or -1 if no slot is free
     */
    private int addTokenViewSelected(TokenView tokenViewToAdd) {
        for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {
            TokenView tokenView = arrayListTokenViewSelected.get(i);
            if (tokenView == null) {
                arrayListTokenViewSelected.set(i, tokenViewToAdd);
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts the token view in the selected list at the given index
     *
     * @param index          Slot index
     * @param tokenViewToAdd Token view added
     */
    private void addTokenViewSelected(int index, TokenView tokenViewToAdd) {
        // Overwrites whatever view the slot held before.
        arrayListTokenViewSelected.set(index, tokenViewToAdd);
    }

    /**
     * Remove the token view selected from the array; set null in the slot
     *
     * @param position Position of the token view to be removed
     */
    private void removeTokenViewSelected(int position) {
        arrayListTokenViewSelected.set(position, null);
    }

    /**
     * Check if every slot of the array is null
     *
     * @return True if all values of the arrayList are null
     */
    private boolean isArrayListTokenViewSelectedNull() {
        // An empty list also counts as all null.
        int nullCount = 0;
        for (TokenView tokenView : arrayListTokenViewSelected) {
            if (tokenView == null)
                nullCount++;
        }
        return nullCount == arrayListTokenViewSelected.size();
    }

    /**
     * Inserts a progression row for the level just loaded, marked not found, with the answer and
     * token states serialised by Gson. Its completion, onInsertComplete, starts clearing the
     * end-of-level screen.
     */
    private void createProgression() {
        if (mNotifyingAsyncQueryHandler == null)
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        String answerStateJson = mGson.toJson(level.getAnswerState());
        String[] tokenProgression = level.getTokenProgression();
        // getTokenProgression gives two strings, token ids and token states. Gson turns each into
        // a quoted JSON string with escaped inner quotes, the form the progression loader unwraps.
        String tokenIdJson = mGson.toJson(tokenProgression[0]);
        String tokenStateJson = mGson.toJson(tokenProgression[1]);


        ContentValues initialValues = new ContentValues(6);
        initialValues.put("ID_LEVEL", level.getId());
        initialValues.put("ID_LOCALE", GameSettingsManager.getIdGameLocale());
        initialValues.put("FOUND", false);
        initialValues.put("ANSWER_STATE", answerStateJson);
        initialValues.put("TOKEN_ID_PROGRESSION", tokenIdJson);
        initialValues.put("TOKEN_STATE", tokenStateJson);

        mNotifyingAsyncQueryHandler.startInsert(TOKEN_INSERT_PROGRESSION, null, Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"), initialValues);
    }

    /**
     * Updates this level's row for the current locale that is still not found (FOUND == 0),
     * writing the current states and the found flag.
     */
    private void saveProgression(boolean found) {
        if (mNotifyingAsyncQueryHandler == null)
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        String answerStateJson = mGson.toJson(level.getAnswerState());
        String[] tokenProgression = level.getTokenProgression();
        String tokenIdJson = mGson.toJson(tokenProgression[0]);
        String tokenStateJson = mGson.toJson(tokenProgression[1]);

        ContentValues initialValues = new ContentValues(4);
        initialValues.put("FOUND", found);
        initialValues.put("ANSWER_STATE", answerStateJson);
        initialValues.put("TOKEN_ID_PROGRESSION", tokenIdJson);
        initialValues.put("TOKEN_STATE", tokenStateJson);

        // The arguments are strings: level id, locale id and 0 for not found.
        String where = String.format("%s = ? AND %s = ? AND %s == ?",
                "ID_LEVEL",
                "ID_LOCALE",
                "FOUND");
        // found is passed as the cookie so the completion callback knows whether the level
        // was marked found.
        mNotifyingAsyncQueryHandler.startUpdate(TOKEN_UPDATE_PROGRESSION, found, Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"), initialValues,
                where, new String[]{level.getId() + "", GameSettingsManager.getIdGameLocale() + "", 0 + ""});

    }

    private void saveAnswersBackUp(boolean found) {
        if (mNotifyingAsyncQueryHandler == null)
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        ContentValues initialValues = new ContentValues(6);
        initialValues.put("POSITION", level.getAnswers().get(0).getIndex());
        initialValues.put("WORD", level.getAnswers().get(0).getWord());
        initialValues.put("LEVEL", level.getAnswers().get(0).getLevel());
        for (int i = 0; i < level.getAnswers().get(0).getTokens().size(); i++) {

        }
        initialValues.put("LOCALE", level.getAnswers().get(0).getIdLocale());
        initialValues.put("FOUND", found);

    }

    private void getAnswersFromLevel() {
        // Each loader id maps to one query; an existing loader is restarted so the query
        // runs again instead of returning its cached cursor.
        if (getLoaderManager().getLoader(ANSWERS_FROM_LEVEL_LOADER_ID) == null) {
            getLoaderManager().initLoader(ANSWERS_FROM_LEVEL_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(ANSWERS_FROM_LEVEL_LOADER_ID, null, this);
        }
    }

    private void getProgression() {
        if (getLoaderManager().getLoader(PROGRESSION_LOADER_ID) == null) {
            getLoaderManager().initLoader(PROGRESSION_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(PROGRESSION_LOADER_ID, null, this);
        }
    }

    private void checkAnswersBackUp() {
        if (getLoaderManager().getLoader(CHECK_ANSWERS_BACK_UP) == null) {
            getLoaderManager().initLoader(CHECK_ANSWERS_BACK_UP, null, this);
        } else {
            getLoaderManager().restartLoader(CHECK_ANSWERS_BACK_UP, null, this);
        }

    }

    /**
     * Looks up the next level that has no progression row; onLoadFinished switches to it or ends
     * the game.
     */
    private void loadNextLevel() {
        if (getLoaderManager().getLoader(NEXT_LEVEL_LOADER_ID) == null) {
            getLoaderManager().initLoader(NEXT_LEVEL_LOADER_ID, null, this);
        } else {
            getLoaderManager().restartLoader(NEXT_LEVEL_LOADER_ID, null, this);
        }
    }

    /**
     * Runs once a found level has been saved. Each level whose number is a multiple of the bonus
     * periodicity credits the bonus hints and shows the reward screen; the others show the plain
     * one. With a periodicity of 5, levels 5, 10 and 15 give the reward.
     */
    private void levelFinished() {
        FacebookAnalyticsManager.logLevelAchieved(level.getNumber(), level.getId(), level.getCountJoker());

        //on level 10, send to facebook the engaged user event.
        if (level.getNumber() == 10)
            FacebookAnalyticsManager.logEngagedUser();


        //hint rewards
        if (level.getNumber() % ProfileManager.getBonusRewardPeriodicity() == 0) {

            PlayerManager.creditHints(ProfileManager.getBonusRewardAmount());


            startAnimationLevelFinishedWithReward();
        } else {
            startAnimationLevelFinishedWithoutReward();
        }


    }

    /**
     * Reward screen: the answer list slides up by its height; 750 ms later the picture, reload and
     * hint buttons drop and the back button rises off screen; at 1125 ms the reward label comes
     * down from the top; at 1875 ms the reward row and the share-later button fade in. The ad and
     * the validate button stay parked far below until startAnimationLevelFinishedAfterReward.
     */
    private void startAnimationLevelFinishedWithReward() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimatorRecyclerViewAnswer = ObjectAnimator.ofFloat(recyclerViewAnswer, "translationY", 0, -recyclerViewAnswer.getHeight()).setDuration(750);
        objectAnimatorRecyclerViewAnswer.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorRecyclerViewAnswer);

        ObjectAnimator objectAnimatorImage = ObjectAnimator.ofFloat(imageViewGame, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorImage.setStartDelay(750);
        objectAnimatorImage.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorImage);

        ObjectAnimator objectAnimatorReload = ObjectAnimator.ofFloat(imageViewReload, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorReload.setStartDelay(750);
        objectAnimatorReload.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorReload);

        ObjectAnimator objectAnimatorHints = ObjectAnimator.ofFloat(frameLayoutHints, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorHints.setStartDelay(750);
        objectAnimatorHints.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorHints);

        ObjectAnimator objectAnimatorBack = ObjectAnimator.ofFloat(imageViewBack, "translationY", 0, -this.getScreenHeight()).setDuration(750);
        objectAnimatorBack.setStartDelay(750);
        objectAnimatorBack.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorBack);

        ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongratsReward, "translationY", -this.getScreenHeight() + textViewCongratsReward.getHeight(), 0).setDuration(750);
        objectAnimatorCongrats.setStartDelay(1125);
        objectAnimatorCongrats.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCongrats);

        ObjectAnimator objectAnimatorRewardFadeIn = ObjectAnimator.ofFloat(linearLayoutReward, "alpha", 0, 1).setDuration(300);
        objectAnimatorRewardFadeIn.setStartDelay(1875);
        animatorList.add(objectAnimatorRewardFadeIn);

        ObjectAnimator objectAnimatorShareLaterFadeIn = ObjectAnimator.ofFloat(imageViewShareValidate, "alpha", 0, 1).setDuration(300);
        objectAnimatorShareLaterFadeIn.setStartDelay(1875);
        animatorList.add(objectAnimatorShareLaterFadeIn);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundManager.getInstance().playEvtEndOfLevel();
                textViewCongrats.setVisibility(View.INVISIBLE);
                textViewCongratsReward.setVisibility(View.VISIBLE);
                // Start positions: the label just above the top, and the ad and the validate
                // button at twice the screen height minus their own height.
                textViewCongratsReward.setY(-getScreenHeight() + textViewCongratsReward.getHeight());
                linearLayoutReward.setVisibility(View.VISIBLE);
                linearLayoutReward.setAlpha(0);
                imageViewShareValidate.setVisibility(View.VISIBLE);
                imageViewShareValidate.setAlpha(0f);
                frameLayoutNativeAd.setVisibility(View.VISIBLE);
                frameLayoutNativeAd.setY((getScreenHeight() * 2) - frameLayoutNativeAd.getHeight());
                imageViewValidate.setVisibility(View.VISIBLE);
                imageViewValidate.setAlpha(1f);
                imageViewValidate.setY((getScreenHeight() * 2) - imageViewValidate.getHeight());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The counter shows the credited bonus only from here.
                if (PlayerManager.getHints() > 9999) {
                    textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
                } else if (PlayerManager.getHints() > 999) {
                    textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
                } else {
                    textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
                }
                textViewHints.setText(String.valueOf(PlayerManager.getHints()));

                if (level.getNumber() % getResources().getInteger(R.integer.periodicity_interstitial) == 0) {
                    // Loaded now, shown once the player moves on to the next level.
                    requestNewInterstitial();
                }

                if (RateManager.canDisplayRateDialog(level.getNumber())) {

                    try {
                        RateDialog rateDialog = RateDialog.newInstance();
                        rateDialog.show(getFragmentManager(), "dialog_rate");
                    } catch (IllegalStateException e) {
                        AppLog.d("Error showing RateDialog");
                    }

                }

                // From here back is blocked until the next level's row is loaded.
                isWaitingForNewLevel = true;

                animationInProgress = false;
                recyclerViewAnswer.removeOnItemTouchListener(GameActivity.this.disabler);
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
     * Second phase, run after a share reward is credited. The reward row and share button fade out
     * over 0–300 ms and are hidden at the end. From 200 ms, the reward label rises into the plain
     * label's spot while the ad and validate button slide up from their parked position.
     */
    private void startAnimationLevelFinishedAfterReward() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimatorRewardFadeOut = ObjectAnimator.ofFloat(linearLayoutReward, "alpha", 1, 0).setDuration(300);
        animatorList.add(objectAnimatorRewardFadeOut);

        ObjectAnimator objectAnimatorShareLaterFadeOut = ObjectAnimator.ofFloat(imageViewShareValidate, "alpha", 1, 0).setDuration(300);
        animatorList.add(objectAnimatorShareLaterFadeOut);

        ObjectAnimator objectAnimatorCongratsTranslate = ObjectAnimator.ofFloat(textViewCongratsReward, "translationY", 0, -(initialYCongratsReward - initialYCongrats)).setDuration(750);
        objectAnimatorCongratsTranslate.setStartDelay(200);
        objectAnimatorCongratsTranslate.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCongratsTranslate);

        ObjectAnimator objectAnimatorCrossAd = ObjectAnimator.ofFloat(frameLayoutNativeAd, "translationY", (getScreenHeight() * 2) - frameLayoutNativeAd.getHeight(), 0).setDuration(750);
        objectAnimatorCrossAd.setStartDelay(200);
        objectAnimatorCrossAd.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCrossAd);

        ObjectAnimator objectAnimatorValidate = ObjectAnimator.ofFloat(imageViewValidate, "translationY", (getScreenHeight() * 2) - imageViewValidate.getHeight(), 0).setDuration(750);
        objectAnimatorValidate.setStartDelay(200);
        objectAnimatorValidate.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorValidate);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                linearLayoutReward.setAlpha(1);
                imageViewShareValidate.setAlpha(1f);

                frameLayoutNativeAd.setY((getScreenHeight() * 2) - frameLayoutNativeAd.getHeight());
                imageViewValidate.setY((getScreenHeight() * 2) - imageViewValidate.getHeight());

                animationInProgress = true;
                recyclerViewAnswer.addOnItemTouchListener(GameActivity.this.disabler);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Faded out: hidden so that they take no tap on the next level.
                linearLayoutReward.setVisibility(View.INVISIBLE);
                imageViewShareValidate.setVisibility(View.INVISIBLE);
                animationInProgress = false;
                recyclerViewAnswer.removeOnItemTouchListener(GameActivity.this.disabler);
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
     * Plain screen: the game views leave the same way as on the reward screen, then at 1125 ms the
     * plain label comes down while the ad and the validate button slide up into place, each over
     * 750 ms.
     */
    private void startAnimationLevelFinishedWithoutReward() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimatorRecyclerViewAnswer = ObjectAnimator.ofFloat(recyclerViewAnswer, "translationY", 0, -recyclerViewAnswer.getHeight()).setDuration(750);
        objectAnimatorRecyclerViewAnswer.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorRecyclerViewAnswer);

        ObjectAnimator objectAnimatorImage = ObjectAnimator.ofFloat(imageViewGame, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorImage.setStartDelay(750);
        objectAnimatorImage.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorImage);

        ObjectAnimator objectAnimatorReload = ObjectAnimator.ofFloat(imageViewReload, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorReload.setStartDelay(750);
        objectAnimatorReload.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorReload);

        ObjectAnimator objectAnimatorHints = ObjectAnimator.ofFloat(frameLayoutHints, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorHints.setStartDelay(750);
        objectAnimatorHints.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorHints);

        ObjectAnimator objectAnimatorBack = ObjectAnimator.ofFloat(imageViewBack, "translationY", 0, -this.getScreenHeight()).setDuration(750);
        objectAnimatorBack.setStartDelay(750);
        objectAnimatorBack.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorBack);

        ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongrats, "translationY", -this.getScreenHeight() + textViewCongrats.getHeight(), 0).setDuration(750);
        objectAnimatorCongrats.setStartDelay(1125);
        objectAnimatorCongrats.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCongrats);

        ObjectAnimator objectAnimatorCrossAd = ObjectAnimator.ofFloat(frameLayoutNativeAd, "translationY", (getScreenHeight() * 2) - frameLayoutNativeAd.getHeight(), 0).setDuration(750);
        objectAnimatorCrossAd.setStartDelay(1125);
        objectAnimatorCrossAd.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCrossAd);

        ObjectAnimator objectAnimatorValidate = ObjectAnimator.ofFloat(imageViewValidate, "translationY", (getScreenHeight() * 2) - imageViewValidate.getHeight(), 0).setDuration(750);
        objectAnimatorValidate.setStartDelay(1125);
        objectAnimatorValidate.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorValidate);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundManager.getInstance().playEvtEndOfLevel();
                textViewCongrats.setY(-getScreenHeight() + textViewCongrats.getHeight());
                textViewCongrats.setVisibility(View.VISIBLE);
                linearLayoutReward.setVisibility(View.INVISIBLE);
                imageViewShareValidate.setVisibility(View.INVISIBLE);
                textViewCongratsReward.setVisibility(View.INVISIBLE);
                frameLayoutNativeAd.setVisibility(View.VISIBLE);
                // The ad and the validate button start one screen height below their laid-out y.
                frameLayoutNativeAd.setY(getScreenHeight() + frameLayoutNativeAd.getY());
                imageViewValidate.setVisibility(View.VISIBLE);
                imageViewValidate.setAlpha(1f);
                imageViewValidate.setY(getScreenHeight() + imageViewValidate.getY());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (level.getNumber() % getResources().getInteger(R.integer.periodicity_interstitial) == 0) {
                    requestNewInterstitial();
                }

                if (RateManager.canDisplayRateDialog(level.getNumber())) {
                    try {
                        RateDialog rateDialog = RateDialog.newInstance();
                        rateDialog.show(getFragmentManager(), "dialog_rate");
                    } catch (IllegalStateException e) {
                        AppLog.d("Error showing RateDialog");
                    }
                }

                isWaitingForNewLevel = true;

                animationInProgress = false;
                recyclerViewAnswer.removeOnItemTouchListener(GameActivity.this.disabler);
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

    @Override
    public void onRateApp() {
        // Refreshes the hint counter with the usual font thresholds, then calls rateApp of the
        // parent class.
        RateManager.setRateApp();

        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        this.rateApp();
    }

    @Override
    public void onNeverRateApp() {
        RateManager.setNoWantRate();
    }

    /**
     * Both share buttons use the same link string resource; a success callback credits the bonus
     * and moves the screen on.
     */
    private void shareFacebook() {
        String url = AppController.getInstance().getString(R.string.share_URL);
        this.shareOnFacebook(url, null, null, null);
    }

    private void shareTwitter() {
        String url = AppController.getInstance().getString(R.string.share_URL);
        this.shareOnTwitter(url, getString(R.string.share_twitter_body));
    }

    private void showEndOfGameDialog() {
        EndOfGameDialog endOfGameDialog = EndOfGameDialog.newInstance();
        endOfGameDialog.show(this.getFragmentManager(), "dialog_end_of_game");
    }

    @Override
    public void onFacebookShareSuccess() {
        // A successful share credits the bonus once more, shows a toast with the amount and moves
        // on to the second end-of-level phase.
        PlayerManager.creditHints(ProfileManager.getBonusRewardAmount());

        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        Toast.makeText(this, String.format(Locale.getDefault(), AppController.getInstance().getString(R.string.share_fb_succeed_reward), ProfileManager.getBonusRewardAmount()), Toast.LENGTH_SHORT).show();

        this.startAnimationLevelFinishedAfterReward();
    }

    @Override
    public void onTwitterShareSuccess() {
        // Same reward path as the Facebook share, with its own toast text.
        PlayerManager.creditHints(ProfileManager.getBonusRewardAmount());

        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        Toast.makeText(this, String.format(Locale.getDefault(), AppController.getInstance().getString(R.string.share_twitter_succeed_reward), ProfileManager.getBonusRewardAmount()), Toast.LENGTH_SHORT).show();

        this.startAnimationLevelFinishedAfterReward();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        // Each loader id maps to one query on the app's content provider; an unknown id throws
        // UnsupportedOperationException.
        switch (id) {
            case ANSWERS_FROM_LEVEL_LOADER_ID:
                // All answers of the level, ordered by POSITION; onLoadFinished reads them from
                // the last row back.
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/answers"),
                        null,
                        String.format(
                                "%s = ?",
                                "LEVEL"),
                        new String[]{String.valueOf(level.getId())},
                        String.format(
                                "%s",
                                "POSITION"));

                break;

            // The selection joins the progression alias LVLP to the level alias LVL and keeps rows
            // not found in either the base or the current locale. The sort order carries LIMIT 1,
            // so the first such level by position is returned.
            case PROGRESSION_LOADER_ID:

                // Return one row for game progression
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/levels_progression"),
                        null,
                        String.format(
                                "%s.%s = ? AND %s.%s = %s.%s AND (%s = ? OR %s = ?)",
                                "LVLP",
                                "FOUND",
                                "LVLP",
                                "ID_LEVEL",
                                "LVL",
                                "_id",
                                "ID_LOCALE",
                                "ID_LOCALE"),
                        new String[]{String.valueOf(0),
                                String.valueOf(GameSettingsManager.getBaseIdGameLocale()),
                                String.valueOf(GameSettingsManager.getIdGameLocale())},
                        String.format(
                                "%s.%s LIMIT 1",
                                "LVL",
                                "POSITION"));
                break;

            // Levels in the base or current locale that have no progression row at all, first by
            // POSITION. createProgression's insert then removes the chosen level from this query.
            case NEXT_LEVEL_LOADER_ID:
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/levels"),
                        null,
                        String.format(
                                "NOT EXISTS (SELECT 1 FROM %s WHERE %s = %s) AND (%s = ? OR %s = ?)",
                                "LEVEL_PROGRESSION",
                                "_id",
                                "ID_LEVEL",
                                "LOCALE",
                                "LOCALE"),
                        new String[]{String.valueOf(GameSettingsManager.getBaseIdGameLocale()),
                                String.valueOf(GameSettingsManager.getIdGameLocale())},
                        String.format(
                                "%s LIMIT 1",
                                "POSITION"));
                break;

            case CHECK_ANSWERS_BACK_UP:
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/answers_back_up"),
                        null,
                        String.format(
                                "%s = ? AND %s = ? AND %s = ?",
                                "LEVEL",
                                "LOCALE",
                                "FOUND"),
                        new String[]{String.valueOf(level.getId()),
                                String.valueOf(GameSettingsManager.getIdGameLocale()),
                                String.valueOf(0)},
                        String.format(
                                "%s",
                                "POSITION"));
                break;

            default:
                throw new UnsupportedOperationException(String.format(Locale.getDefault(), "Unknown loader id: %d", id));
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            switch (loader.getId()) {
                case ANSWERS_FROM_LEVEL_LOADER_ID:

                    // Rows arrive by POSITION and are read from the last. The k-th row read (from
                    // 0) gets answer index count − k − 1, so the first row, lowest position, gets
                    // index 0 and is the one left NORMAL; the others start HIDE. With 3 rows, the
                    // third row is read first as index 2, and the first row last as index 0.
                    if (data.moveToLast()) {

                        int index = 0,
                                indexToken = 0;
                        arrayListToken = new ArrayList<>();

                        do {

                            Answer answer = new Answer(
                                    data.getInt(data.getColumnIndex("_id")),
                                    data.getString(data.getColumnIndex("WORD")),
                                    data.getInt(data.getColumnIndex("LEVEL")),
                                    (data.getCount() - index) - 1,
                                    data.getInt(data.getColumnIndex("LOCALE")));

                            if (index != data.getCount() - 1) {
                                answer.setState(Answer.State.HIDE);
                            } else {
                                answer.setState(Answer.State.NORMAL);
                            }

                            // get(index) below is the answer just added, which holds when the
                            // answer list was empty as loading began.
                            level.addAnswer(answer);

                            try {
                                // COORDINATES holds a JSON array of objects with x and y; the i-th
                                // entry belongs to the i-th letter of WORD. Token ids keep
                                // counting across answers, starting with the answer read first.
                                JSONArray jsonArrayRoot = new JSONArray(data.getString(data.getColumnIndex("COORDINATES")));

                                for (int i = 0; i < jsonArrayRoot.length(); i++) {
                                    JSONObject jsonObjectCoordinates = (JSONObject) jsonArrayRoot.get(i);

                                    Token token = new Token(
                                            indexToken,
                                            String.valueOf(data.getString(data.getColumnIndex("WORD")).charAt(i)),
                                            jsonObjectCoordinates.getInt("x"),
                                            jsonObjectCoordinates.getInt("y"));

                                    arrayListToken.add(token);
                                    level.getAnswers().get(index).addToken(token);
                                    indexToken++;
                                }
                            } catch (JSONException e1) {
                                // A parse failure is only printed; that answer keeps the tokens
                                // made before the failure.
                                e1.printStackTrace();
                            }

                            index++;
                        } while (data.moveToPrevious());
                        // Reversed, arrayListToken holds the highest id first.
                        Collections.reverse(arrayListToken);
                        addLetters();
                    }
                    break;

                case PROGRESSION_LOADER_ID:

                    // Restores the states saved by createProgression and saveProgression, then
                    // starts the level intro.
                    if (data.moveToFirst()) {
                        try {
                            String mAnswerStateStr = data.getString(data.getColumnIndex("ANSWER_STATE"));
                            // Each column holds a Gson-quoted string: its escaped quotes \" become
                            // single quotes and the outer quotes are cut off, leaving JSON that
                            // org.json reads. For example "{\"answer\":[\"FOUND\"]}" becomes
                            // {'answer':['FOUND']}.
                            mAnswerStateStr = mAnswerStateStr.replace("\\\"", "'");
                            JSONObject jsonObjectRootAnswer = new JSONObject(mAnswerStateStr.substring(1, mAnswerStateStr.length() - 1));
                            JSONArray jsonArrayAnswerState = jsonObjectRootAnswer.getJSONArray("answer");

                            String mTokenIdStr = data.getString(data.getColumnIndex("TOKEN_ID_PROGRESSION"));
                            mTokenIdStr = mTokenIdStr.replace("\\\"", "'");
                            JSONObject jsonObjectRootTokenId = new JSONObject(mTokenIdStr.substring(1, mTokenIdStr.length() - 1));
                            String mTokenStateStr = data.getString(data.getColumnIndex("TOKEN_STATE"));
                            mTokenStateStr = mTokenStateStr.replace("\\\"", "'");
                            JSONObject jsonObjectRootTokenState = new JSONObject(mTokenStateStr.substring(1, mTokenStateStr.length() - 1));

                            // Answer i is restored in list order; an answer saved as NORMAL is the
                            // one in progress, so the slot list is reset for it.
                            for (int i = 0; i < jsonArrayAnswerState.length() && level.getAnswers().size() > i; i++) {

                                level.getAnswers().get(i).setState(Answer.State.valueOf((String) jsonArrayAnswerState.get(i)));

                                if (level.getAnswers().get(i).getState() == Answer.State.NORMAL) {
                                    arrayListTokenViewSelected = new ArrayList<>(getAnswerToFound().getLength());
                                    for (int z = 0; z < level.getAnswers().get(i).getLength(); z++) {
                                        arrayListTokenViewSelected.add(null);
                                    }
                                }

                                // Token ids and token states are keyed by the answer's word; an id
                                // of -1 marks an empty slot.
                                JSONArray jsonArrayTokenId = jsonObjectRootTokenId.getJSONArray(level.getAnswers().get(i).getWord());
                                JSONArray jsonArrayTokenState = jsonObjectRootTokenState.getJSONArray(level.getAnswers().get(i).getWord());

                                for (int j = 0; j < jsonArrayTokenId.length() && level.getAnswers().size() > i && level.getAnswers().get(i).getTokens().size() > j &&
                                        jsonArrayTokenState.length() > j; j++) {

                                    level.getAnswers().get(i).getTokens().get(j).setStateAnswer(Token.StateAnswer.valueOf((String) jsonArrayTokenState.get(j)));

                                    if ((int) jsonArrayTokenId.get(j) != -1) {
                                        // The saved id is looked up through the view list, whose
                                        // index is the token id.
                                        Token token = (Token) arrayListTokenView.get(((int) jsonArrayTokenId.get(j))).getTag();
                                        arrayListTokenUsed.add(token);
                                        level.getAnswers().get(i).addTokenAnswer(j, token);

                                        // A placed token is hidden on the picture unless its slot
                                        // is INVISIBLE.
                                        if (level.getAnswers().get(i).getTokens().get(j).getStateAnswer() != Token.StateAnswer.INVISIBLE)
                                            arrayListTokenView.get(((int) jsonArrayTokenId.get(j))).setVisibility(View.INVISIBLE);

                                        // Only the answer in progress gets its views back in the
                                        // slot list.
                                        if (level.getAnswers().get(i).getState() == Answer.State.NORMAL)
                                            addTokenViewSelected(j, arrayListTokenView.get((int) jsonArrayTokenId.get(j)));
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        answerAdapter.notifyDataSetChanged();
                        startAnimationShowLevelNumber();
                    }
                    break;

                case NEXT_LEVEL_LOADER_ID:

                    // The interstitial requested at the end of the previous level is shown on each
                    // periodicity_interstitial-th level number, before the number is advanced.
                    if (level.getNumber() % getResources().getInteger(R.integer.periodicity_interstitial) == 0) {
                        displayInterstitialAd();
                    }

                    if (data.moveToFirst()) {
                        isWaitingForNewLevel = false;
                        // The next level reuses the same Level object: its answers are cleared,
                        // its number advanced, and its id, position, locale and image taken from
                        // the row.
                        level.clearAnswers();
                        answerAdapter.notifyDataSetChanged();

                        level.setNumber(level.getNumber() + 1);
                        level.setId(data.getInt(data.getColumnIndex("_id")));
                        level.setPosition(data.getInt(data.getColumnIndex("POSITION")));
                        level.setIdLocale(data.getInt(data.getColumnIndex("LOCALE")));
                        level.setImage(data.getInt(data.getColumnIndex("IMAGE")));

                        int imageResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "l_%d", level.getImage()), "drawable",
                                getPackageName());

                        // The new picture is set and parked one screen height down, ready to rise
                        // in startAnimationShowLevel.
                        imageViewGame.setVisibility(View.INVISIBLE);
                        imageViewGame.setY(0);
                        imageViewGame.setImageResource(imageResourceId);
                        imageViewGame.setY(getScreenHeight());
                        imageViewGame.setVisibility(View.VISIBLE);

                        BitmapFactory.Options optionsBlurred = new BitmapFactory.Options();
                        optionsBlurred.inSampleSize = 8;
                        Bitmap bitmapDownscaled = BitmapFactory.decodeResource(getResources(), imageResourceId, optionsBlurred);
                        Bitmap bitmapBlurred = Blur.fastblur(this, bitmapDownscaled, 4);

                        // The old background fades out, then the new one takes its place and fades in.
                        ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(imageViewBackground, "alpha", 1f, 0f).setDuration(350);
                        objectAnimatorFadeOut.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ((BitmapDrawable) imageViewBackground.getDrawable()).getBitmap().recycle();
                                imageViewBackground.setImageBitmap(bitmapBlurred);

                                ObjectAnimator.ofFloat(imageViewBackground, "alpha", 0f, 1f).setDuration(350).start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                        objectAnimatorFadeOut.start();
                        // The insert leads, through onInsertComplete, to
                        // startAnimationDismissCongrats and then to loading the new level's
                        // answers.
                        createProgression();
                    } else {
                        // With no level left, the end-of-game dialog is shown from a posted
                        // runnable, after this loader callback has returned.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showEndOfGameDialog();
                            }
                        });
                    }
                    break;

                case CHECK_ANSWERS_BACK_UP:
                    // Rows are read from the last one backwards
                    if (data.moveToLast()) {
                        int index = 0,
                                indexToken = 0;
                        arrayListToken = new ArrayList<>();

                        do {

                            Answer answer = new Answer(
                                    data.getInt(data.getColumnIndex("_id")),
                                    data.getString(data.getColumnIndex("WORD")),
                                    data.getInt(data.getColumnIndex("LEVEL")),
                                    (data.getCount() - index) - 1,
                                    data.getInt(data.getColumnIndex("LOCALE")));

                            if (index != data.getCount() - 1) {
                                answer.setState(Answer.State.HIDE);
                            } else {
                                answer.setState(Answer.State.NORMAL);
                            }

                            level.addAnswer(answer);

                            try {
                                JSONArray jsonArrayRoot = new JSONArray(data.getString(data.getColumnIndex("COORDINATES")));

                                for (int i = 0; i < jsonArrayRoot.length(); i++) {
                                    JSONObject jsonObjectCoordinates = (JSONObject) jsonArrayRoot.get(i);

                                    Token token = new Token(
                                            indexToken,
                                            String.valueOf(data.getString(data.getColumnIndex("WORD")).charAt(i)),
                                            jsonObjectCoordinates.getInt("x"),
                                            jsonObjectCoordinates.getInt("y"));

                                    arrayListToken.add(token);
                                    level.getAnswers().get(index).addToken(token);
                                    indexToken++;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            index++;
                        } while (data.moveToPrevious());
                        Collections.reverse(arrayListToken);
                        addLetters();
                    } else {
                        getAnswersFromLevel();
                    }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        // Acts only on the update token when exactly one row changed. The cookie must then be a
        // non-null Boolean, because the cast unboxes it.
        if (token == TOKEN_UPDATE_PROGRESSION && result == 1) {
            boolean answerIsFound = (boolean) cookie;

            if (answerIsFound) {
                levelFinished();
            }
        }
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        // The insert token is the one that ends the congratulation animation.
        if (token == TOKEN_INSERT_PROGRESSION) {
            startAnimationDismissCongrats();
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }
}
