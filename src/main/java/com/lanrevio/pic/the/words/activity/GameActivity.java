package com.lanrevio.pic.the.words.activity;
import android.app.LoaderManager;
import android.content.ClipData;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.facebook.ads.NativeAd;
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
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.model.inapp.InAppConsumeResult;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.view.HorizontalSpaceItemDecoration;
import com.lanrevio.pic.the.words.view.LayoutManagerCustom;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;
import com.lanrevio.pic.the.words.view.TokenViewDragShadowBuilder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen for playing one level. It loads the level's answers and drives the tile drag-and-drop,
 * hints, reload, tutorial, sharing and next-level flow. One method receives every smooth-scroll
 * duration and hands it on according to stateForSmoothScrolling.
 */
@SuppressWarnings("ConstantConditions")
public class GameActivity extends InAppActivity implements View.OnClickListener, View.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>, AsyncQueryListener, RecyclerViewListener, TokenViewListener, TokenAnswerListener, AnswerAdapterListener, TutorialDialogListener, NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener, ShareListener {

    /**
     * Records which step asked for a smooth scroll, so onSmoothScrollingDurationCalculated can
     * pass the duration to the right follow-up. NONE routes to nothing.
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

    public static final String PREF_TUTORIAL_DONE = "tutorial_done";
    public static final String PREF_TUTORIAL_HINT_DONE = "tutorial_hint_done";
    public static final String LEVEL_TAG = "level";

    /**
     * Loader ids must stay distinct. onDestroy tears down each of the four by id.
     */
    private static final int ANSWERS_FROM_LEVEL_LOADER_ID = 1;
    private static final int PROGRESSION_LOADER_ID = 2;
    private static final int NEXT_LEVEL_LOADER_ID = 3;
    private static final int CHECK_ANSWERS_BACK_UP = 4;

    private static final int TOKEN_INSERT_PROGRESSION = 1;
    private static final int TOKEN_UPDATE_PROGRESSION = 2;

    private Gson mGson;
    private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;

    private ArrayList<Token> arrayListToken;
    private ArrayList<Token> arrayListTokenUsed;
    private ArrayList<TokenView> arrayListTokenView;
    private ArrayList<TokenView> arrayListTokenViewSelected;

    private Level level;
    private int positionSlotDropped;

    private ImageView imageViewGame;
    private int offsetXImage;
    private int offsetYImage;

    private int answerPosition;

    private ImageView imageViewValidate;

    private RecyclerView.Adapter answerAdapter;

    private LayoutManagerCustom layoutManagerHome;

    private RecyclerView recyclerViewAnswer;
    private RecyclerViewDisabler disabler;

    AnswerAdapter.AnswerViewHolder answerViewHolderForReload;
    float endX;
    float endY;
    int idTokenView;
    private int fadeOutGoodAnswerNewPosition;
    private int fadeOutGoodAnswerPosition;
    private boolean hasToCheckAnswer;
    private NativeAd nativeAd;

    private FrameLayout frameLayoutTokenView;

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
    private boolean isUiSet = false;

    private float initialYCongrats;
    private float initialYCongratsReward;

    /**
     * Static, so the flag is shared by every instance of this screen. While it is true, onClick
     * and onTouchDownTokenView ignore all input.
     */
    public static boolean animationInProgress = false;

    @Override
    protected boolean onEnterApp() {
        return false;
    }

    @Override
    protected boolean onExitApp() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game);

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;

        // The level must be passed under LEVEL_TAG. Without it, level.getNumber() and
        // level.getAnswers() below fail.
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

        // A count of zero or less shows "+" in place of a number. Larger counts get smaller fonts:
        // 12345 uses font_8, 1500 uses font_9, and 999 uses font_10.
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

        // The hint counter stays hidden until the tutorial has been completed.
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

        // Same size thresholds as the main counter, but this label always shows the number, even
        // 0.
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
        // The share offer shows twice the bonus, so a bonus of 5 displays 10.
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

        frameLayoutTokenView.setOnDragListener(this);

        layoutManagerHome = new LayoutManagerCustom(this);

        layoutManagerHome.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerViewAnswer.setLayoutManager(layoutManagerHome);
        disabler = new RecyclerViewDisabler();
        answerAdapter = new AnswerAdapter(this, level.getAnswers());
        recyclerViewAnswer.setAdapter(answerAdapter);
        // The spacing is rounded up, so a 7.5px dimension becomes 8px.
        recyclerViewAnswer.addItemDecoration(new HorizontalSpaceItemDecoration((int) Math.ceil(getResources().getDimension(R.dimen.gameRecyclerViewHorizontalSpace))));

        // Everything that forms the level is hidden at creation and stays hidden until later code
        // shows it.
        textViewLevel.setVisibility(View.INVISIBLE);
        imageViewReload.setVisibility(View.INVISIBLE);
        imageViewGame.setVisibility(View.INVISIBLE);
        frameLayoutHints.setVisibility(View.INVISIBLE);
        recyclerViewAnswer.setVisibility(View.INVISIBLE);

        imageViewBack.setVisibility(View.INVISIBLE);
        frameLayoutTokenView.setVisibility(View.INVISIBLE);

        // The image is found by resource name, so image 42 maps to drawable "l_42". getIdentifier
        // returns 0 when no such drawable exists.
        int imageResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "l_%d", level.getImage()), "drawable", this.getPackageName());
        imageViewGame.setImageResource(imageResourceId);

        refreshNativeAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Progress is saved on stop only once the tutorial is done.
        if (AppController.prefsApp.getBoolean(GameActivity.PREF_TUTORIAL_DONE, false)) {
            saveProgression(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Each loader is destroyed only if it exists, and all of them before super.onDestroy().
        Loader<Cursor> loader;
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
        // change and not in onCreate. It runs whenever focus changes while isUiSet is false.
        if (!isUiSet) {
            int[] location = new int[2];

            imageViewGame.getLocationOnScreen(location);

            // Offset is the image's screen position plus the inner margin rounded up. For example,
            // x at 40 with a 12.5px margin gives 53.
            offsetXImage = location[0] + (int) Math.ceil(getResources().getDimension(R.dimen.gameImageViewInsideHorizontalMargin));
            offsetYImage = location[1] + (int) Math.ceil(getResources().getDimension(R.dimen.gameImageViewInsideVerticalMargin));

            // Starting Y of the congrats texts, read after layout so they reflect their placed
            // positions.
            initialYCongrats = textViewCongrats.getY();
            initialYCongratsReward = textViewCongratsReward.getY();

            recyclerViewAnswer.addOnItemTouchListener(disabler);

            // Input is blocked before the answers load, so nothing can be dragged or clicked until
            // this flag is cleared.
            GameActivity.animationInProgress = true;

            getAnswersFromLevel();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is dropped while an animation runs, including back and share.
        if (!GameActivity.animationInProgress) {
            switch (v.getId()) {
                case R.id.imageViewShareFacebook:
                    shareFacebook();
                    break;
                case R.id.imageViewShareTwitter:
                    shareTwitter();
                    break;
                case R.id.imageViewShareValidate:
                    startAnimationLevelFinishedAfterReward();
                    break;
                case R.id.imageViewValidate:
                    SoundManager.getInstance().playEvtNextLevel();
                    loadNextLevel();
                    break;
                case R.id.imageViewBack:
                    SoundManager.getInstance().playEvtClick();
                    onBackPressed();
                    break;
                case R.id.imageViewReload:
                    // Reload does nothing until the tutorial is done.
                    if (AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
                        reload();
                    }
                    break;
                case R.id.imageViewHints:
                case R.id.textViewHints:
                    // During the tutorial, the main hint button works only once the answer to find
                    // has an index above 0. Before that, hints go through the tutorial buttons.
                    if (AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) {
                        hint();
                    } else {
                        if (getAnswerToFound().getIndex() > 0) {
                            hint();
                        }
                    }
                    break;
                case R.id.imageViewTutorialHints:
                    // The tutorial hint buttons act only while the tutorial is unfinished.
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
        super.onPurchaseConsumed(inAppConsumeResult);

        // Uses the same size thresholds as onCreate, but here a zero count is shown as "0" and not
        // "+".
        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }

        textViewHints.setText(String.valueOf(PlayerManager.getHints()));
    }

    @Override
    public void onSmoothScrollingDurationCalculated(int duration) {
        AppLog.d("onSmoothScrollingDurationCalculated: " + duration);
        // Callers must set stateForSmoothScrolling before starting a scroll. Under NONE the
        // duration is only logged.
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
        if (!GameActivity.animationInProgress) {
            // During the tutorial, the first tile touch stops and hides the drag-and-drop hint
            // animation.
            if ((!AppController.prefsApp.getBoolean(PREF_TUTORIAL_DONE, false)) && (timerAnimationTutorialDragNDrop != null)) {
                timerAnimationTutorialDragNDrop.cancel();
                imageViewTutorialDragNDrop.setVisibility(View.INVISIBLE);
            }

            TokenView tokenViewClicked = (TokenView) view;

            // Only a tile that letterIsInForeground accepts starts a drag.
            if (letterIsInForeground(tokenViewClicked)) {
                View.DragShadowBuilder tokenViewDragShadowBuilder = new TokenViewDragShadowBuilder(tokenViewClicked);
                // The clip label carries the token id as a string, and the clip text is empty. The
                // activity itself is passed as the drag's local state.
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
        // Shows the tile again if it is still hidden on touch-up, for example after it was hidden
        // when a drag started.
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
