package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.lanrevio.pic.the.words.dialog.TutorialIntro;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.util.Blur;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Screen for one level: places the letter tokens over the picture, runs the intro animations and
 * the drag-and-drop tutorial, and handles the dialog, purchase, rating and share callbacks it
 * implements.
 */
public class GameActivity extends InAppActivity
        implements View.OnClickListener, View.OnDragListener,
        LoaderManager.LoaderCallbacks<Cursor>, AsyncQueryListener, RecyclerViewListener,
        TokenViewListener, TokenAnswerListener, AnswerAdapterListener,
        TutorialDialogListener, NoMoreHintDialogListener,
        EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener, ShareListener
{
    // Game Helper
    public static boolean animationInProgress = false;

    // Layout
    private RecyclerView.Adapter answerAdapter;
    private FrameLayout frameLayoutTokenView;
    private ArrayList<TokenView> arrayListTokenView;

    private ArrayList<Token> arrayListTokenUsed;
    /**
     * One slot per letter of the answer to find; addLetters fills it with nulls so slots can be
     * set by position rather than appended.
     */
    private ArrayList<TokenView> arrayListTokenViewSelected;

    private RecyclerViewDisabler disabler;
    private FrameLayout frameLayoutHints;
    private ImageView imageViewBack;
    private ImageView imageViewBackground;
    private ImageView imageViewBgHome;
    private ImageView imageViewGame;
    private ImageView imageViewReload;
    private RecyclerView recyclerViewAnswer;
    private TextView textViewLevel;

    private int offsetXImage;
    private int offsetYImage;

    /**
     * Records why the last smooth scroll of the answer list was started, so the code that reacts
     * to the scroll can tell these cases apart.
     */
    private StateForSmoothScrolling stateForSmoothScrolling;

    private ImageView imageViewTutorialDragNDrop;
    private CountDownTimer timerAnimationTutorialDragNDrop;
    private FrameLayout frameLayoutOpacityTutorialDragNDrop;

    // Data
    private Level level;

    private enum StateForSmoothScrolling
    {
        NONE,
        ANIMATION_START_LEVEL,
        GOOD_ANSWER_INIT,
        GOOD_ANSWER_FADE_OUT_FINISHED,
        WRONG_ANSWER,
        HINT,
        RELOAD,
        RELOAD_ANSWER_FOUND
    }

    @Override
    public void onValidateTutorialDragNDropLetters()
    {
        // Game Helper
        GameActivity.animationInProgress = false;
        // Lets the answer list take touches again once the tutorial intro dialog is validated.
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

            // Each 5 s cycle plays the hand animation: a 500 ms start delay, one 1250 ms move,
            // then the same move once more from onAnimationEnd, about 3 s in all. onFinish
            // restarts the timer, and nothing in this timer ever stops it.
            timerAnimationTutorialDragNDrop = new CountDownTimer(5000, 3500)
            {
                @Override
                public void onTick(long millisUntilFinished)
                {
                    final ArrayList<Animator> animatorList = new ArrayList<>();

                    // Null while the first answer row is not laid out; the tick then shows nothing
                    // and the next cycle tries again.
                    final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(0);
                    if(answerViewHolder != null)
                    {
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
                                // Places the hand on its start point before making it visible, so
                                // it does not flash at its last position during the 500 ms start
                                // delay.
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

                                final ArrayList<Animator> animatorList = new ArrayList<>();

                                // Replays the same move once. The listener below is empty, so the
                                // repeating comes only from the timer.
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

            // Overlay and half-alpha back button stay in place; they are not undone anywhere in
            // this method.
            frameLayoutOpacityTutorialDragNDrop.setVisibility(View.VISIBLE);

            imageViewBack.setAlpha(0.5f);
        }
    }

    @Override
    public void onValidateTutorialEnd()
    {
        // Mark the last answer as found
        level.getAnswers().get(level.getAnswers().size() - 1).setState(Answer.State.FOUND);
        answerAdapter.notifyDataSetChanged();

        // Save it
        saveProgression(true);
    }

    @Override
    public void onDismissNoMoreHintDialog()
    {
        super.showStoreDialog();
    }

    @Override
    public void onDismissEndOfGameDialog()
    {
        Intent resultIntent = new Intent();
        // The level goes back with RESULT_CANCELED, so the caller receives the updated level even
        // on this path.
        resultIntent.putExtra("level", level);
        setResult(RESULT_CANCELED, resultIntent);
        finish();
    }

    private void addLetters()
    {
        arrayListTokenUsed = new ArrayList<>();

        arrayListTokenViewSelected = new ArrayList<>(getAnswerToFound().getLength());
        for(int i=0; i<getAnswerToFound().getLength(); i++)
        {
            arrayListTokenViewSelected.add(null);
        }

        arrayListTokenView = new ArrayList<>();

        int tokenViewWidthTouchArea = (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth));
        int tokenViewHeightTouchArea = (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight));

        // Keeps the container hidden while its views are rebuilt. INVISIBLE keeps its layout
        // space; startAnimationShowLevel makes it visible again.
        if(frameLayoutTokenView.getVisibility() != View.INVISIBLE) {
            frameLayoutTokenView.setVisibility(View.INVISIBLE);
        }
        frameLayoutTokenView.removeAllViews();
        for(Answer answer : level.getAnswers())
        {
            for (int i=0; i<answer.getTokens().size(); i++)
            {
                Token token = answer.getTokens().get(i);

                TokenView tokenView = new TokenView(this);
                tokenView.setToken(token);

                // Tokens sit on a half-token grid, and the integer division rounds the step down.
                // With a 61 px token width the step is 30, so token x = 3 lands at offsetXImage +
                // 90.
                tokenView.setX(offsetXImage + (token.getX() * (tokenViewWidthTouchArea/2)));
                tokenView.setY(offsetYImage + (token.getY() * (tokenViewHeightTouchArea/2)));
                frameLayoutTokenView.addView(tokenView);
                arrayListTokenView.add(tokenView);

                // Each token fades in on its own over 350 ms.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(350);
                tokenView.startAnimation(alphaAnimation);
            }
        }

        // Reverse answer order
        Collections.reverse(level.getAnswers());
        
        // The reversal must come after the views are built, because the tutorial's index math
        // depends on the views staying in the original answer order.
        if(AppController.prefsApp.getBoolean("tutorial_done", false))
        {
            // Only the first run plays the level-number intro and the tutorial; later runs go
            // straight to the saved progression.
            getProgression();
        }
        else
        {
            startAnimationShowLevelNumber();
        }
    }

    private void startAnimationShowLevelNumber()
    {
        // Slides the level number up from below the screen. The text and start position are set in
        // onAnimationStart so the label never shows stale text at its old place.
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

        // The 500 ms start delay below keeps the level number on screen that long before it slides
        // off the top.
        ObjectAnimator objectAnimatorLevel = ObjectAnimator.ofFloat(textViewLevel, "translationY", 0, -(getScreenHeight()));
        objectAnimatorLevel.setDuration(500);
        objectAnimatorLevel.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorLevel);

        // Skipped when the home background is already at half alpha, which is the value this
        // animator leaves it at, so the fade and the blur below run once.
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
                    // The drawable is looked up by the name "l_" followed by the level's image
                    // number.
                    int identifier = getResources().getIdentifier(String.format(Locale.getDefault(), "l_%d", level.getImage()), "drawable", getPackageName());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at 1/8 width and height, 1/64 of the pixels; a 1024x1024 image
                    // becomes 128x128 before it is blurred.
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
        final ArrayList<Animator> animatorList = new ArrayList<>();

        // All parts slide in over 750 ms; the answer list starts 250 ms later, so the whole
        // entrance ends 1000 ms after the set's own 750 ms start delay.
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
                // Moves each view off screen before making it visible, so nothing appears in its
                // final place before its slide begins.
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
                // Flag for tutorial
                stateForSmoothScrolling = StateForSmoothScrolling.ANIMATION_START_LEVEL;

                // Smooth scroll to found answer
                if(getAnswerToFound() != null)
                {
                    // Brings the answer still to find into view; when none is left, the list goes
                    // back to its first row.
                    recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
                }
                else
                {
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
                                // Showing a dialog fragment can throw once the activity state has
                                // been saved. The exception is only logged, so the tutorial is not
                                // shown on that run.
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
}
