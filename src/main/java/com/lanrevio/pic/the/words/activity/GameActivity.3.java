package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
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
import com.lanrevio.pic.the.words.dialog.TutorialEnd;
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.util.AppUtils;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;

public class GameActivity extends InAppActivity implements View.OnClickListener, View.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>, AsyncQueryListener,
                                                           RecyclerViewListener, TokenViewListener, TokenAnswerListener, AnswerAdapterListener,
                                                           TutorialDialogListener, NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener,
                                                           ShareListener {

    /**
     * Static, so the flag is shared by every GameActivity instance; it is true while an answer
     * animation holds the input lock.
     */
    public static boolean animationInProgress   = false;

    private int           fadeOutGoodAnswerPosition;
    private int           fadeOutGoodAnswerNewPosition;

    private FrameLayout frameLayoutNativeAd;

    private void refreshNativeAd() {
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                AppLog.d("onError: "+adError.getErrorMessage());
                GameActivity.this.frameLayoutNativeAd.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                // A listener from an earlier refresh can still fire after a newer NativeAd has
                // replaced the field, so only the current ad is rendered and a stale one just
                // hides the container.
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
                // A GONE container becomes INVISIBLE so it takes up layout space, while an already
                // VISIBLE one keeps its state; this method never makes the container visible
                // itself.
                if (GameActivity.this.frameLayoutNativeAd.getVisibility() != View.VISIBLE) {
                    GameActivity.this.frameLayoutNativeAd.setVisibility(View.INVISIBLE);
                }
                // Clear old content first so a refresh does not stack a second ad and a second
                // AdChoices background in the container.
                GameActivity.this.frameLayoutNativeAd.removeAllViews();
                final View adView = NativeAdView.render(GameActivity.this, nativeAd, NativeAdView.Type.HEIGHT_100, nativeAdViewAttributes);
                GameActivity.this.frameLayoutNativeAd.addView(adView);

                // Once the ad is laid out, put a background behind the AdChoices icon
                GameActivity.this.frameLayoutNativeAd.post(new Runnable() {
                    @Override
                    public void run() {
                        View viewBackgroundAdChoices = new View(getApplicationContext());
                        // setBackground only exists from API 16; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= 16) {
                            viewBackgroundAdChoices.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_native_ad_choices));
                        } else {
                            viewBackgroundAdChoices.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.background_native_ad_choices));
                        }
                        RelativeLayout.LayoutParams viewBackgroundAdChoicesParams = new RelativeLayout.LayoutParams(AppUtils.getSizeInDp(getApplicationContext(), 55), AppUtils.getSizeInDp(getApplicationContext(), 18));
                        viewBackgroundAdChoices.setLayoutParams(viewBackgroundAdChoicesParams);
                        // The background is 55dp wide and placed 58dp from the ad's right edge,
                        // leaving a 3dp margin, and 2dp from the top.
                        viewBackgroundAdChoices.setX(adView.getWidth() - AppUtils.getSizeInDp(getApplicationContext(), 58));
                        viewBackgroundAdChoices.setY(AppUtils.getSizeInDp(getApplicationContext(), 2));
                        // Index 0 puts the background first in drawing order, so it draws behind
                        // the rendered ad.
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

    private boolean hasToCheckAnswer;

    @Override
    public void onAnimationFadeInReloadFinished(int indexAnswer) {
        AppLog.d("onAnimationFadeInReloadFinished: "+indexAnswer);
        level.getAnswers().get(indexAnswer).setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        // Refill with one null per letter so the list size matches the answer length and slot i
        // can be set by index.
        arrayListTokenViewSelected.clear();
        int i;
        for (i = 0; i < getAnswerToFound().getLength(); i++) {
            arrayListTokenViewSelected.add(null);
        }
        for (i = 0; i < getAnswerToFound().getLength(); i++) {
            // Hint letters are put back into their slots; the token's answer id is the index into
            // arrayListTokenView.
            if (getAnswerToFound().getTokens().get(i).getStateAnswer() == Token.StateAnswer.HINT) {
                addTokenViewSelected(i, arrayListTokenView.get(getAnswerToFound().getTokensAnswer().get(i).getId()));
            }
        }
        // Clearing the flag together with removing the disabler unlocks input; both must be reset
        // at the end of every animation path.
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
    }

    @Override
    public void onAnimationFadeOutGoodAnswerFinished(int indexAnswer) {
        // If another answer follows, scroll to it; otherwise the level is over.
        if (level.getAnswers().get(indexAnswer).getIndex() + 1 < level.getAnswers().size()) {
            fadeOutGoodAnswerPosition = indexAnswer;
            fadeOutGoodAnswerNewPosition = level.getAnswers().get(indexAnswer).getIndex() + 1;
            // The scroll state must be set before the scroll starts so that the step after it is
            // known.
            stateForSmoothScrolling = StateForSmoothScrolling.GOOD_ANSWER_FADE_OUT_FINISHED;
            recyclerViewAnswer.smoothScrollToPosition(fadeOutGoodAnswerNewPosition);
        } else {
            AppLog.d("End of level");
            // While the tutorial is still running, finishing the level marks it done and shows the
            // end dialog instead of saving progression.
            if (AppController.prefsApp.getBoolean("tutorial_done", false)) {
                level.getAnswers().get(indexAnswer).setState(Answer.State.FOUND);
                answerAdapter.notifyDataSetChanged();
                saveProgression(true);
            } else {
                // commit() writes synchronously, so the flag is stored before the dialog appears.
                AppController.editorApp.putBoolean("tutorial_done", true).commit();
                TutorialEnd tutorialEnd = TutorialEnd.newInstance();
                tutorialEnd.show(getFragmentManager(), "dialog_tuto_end");
            }
        }
    }

    private void fadeOutGoodAnswerFinishedSmoothScroll(int delaySmoothScroll) {

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;

        // A delay of 0 means the scroll is measured and started here; any other value is used as
        // the wait as given.
        if (delaySmoothScroll == 0) {
            // Center the next answer and estimate how long the smooth scroll takes
            AnswerAdapter.AnswerViewHolder answerViewHolderNextAnswer = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex() + 1);
            float placeHolderNextAnswerX = answerViewHolderNextAnswer.relativeLayoutRoot.getX();
            float placeHolderNextAnswerWidth = answerViewHolderNextAnswer.relativeLayoutRoot.getWidth();
            // Offset that centers the next answer, e.g. x=700, width=200, screen 1080 gives 700 -
            // (540 - 100) = 260 px.
            int distanceForScrolling = (int)(placeHolderNextAnswerX - ((getScreenWidth() / 2) - placeHolderNextAnswerWidth/2f));
            // About 50 ms per inch of distance, e.g. 260 px at 480 dpi gives ceil(27.08) = 28 ms.
            int timeForScrolling = (int) Math.ceil(Math.abs(distanceForScrolling) * (50f / getResources().getDisplayMetrics().densityDpi));
            // Deceleration time is estimated from the scrolling time, e.g. 28 / 0.3356 gives
            // ceil(83.4) = 84 ms, so the delay is 112 ms.
            int timeForDeceleration = (int)Math.ceil(timeForScrolling / 0.3356);
            recyclerViewAnswer.smoothScrollBy(distanceForScrolling, 0);
            delaySmoothScroll = timeForScrolling + timeForDeceleration;
        }

        // Animating alpha from 1 to 1 changes nothing on screen; the animator only serves as a
        // timer whose end runs after the scroll.
        ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1f, 1f).setDuration(delaySmoothScroll);
        objectAnimatorFake.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                SoundManager.getInstance().playEvtNextAnswer();
                // Uses the positions saved in onAnimationFadeOutGoodAnswerFinished; they must not
                // change before this timer ends.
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
        // Runs after the hint letters have been restored, since they can complete the answer.
        checkAnswer();

        if (!AppController.prefsApp.getBoolean("tutorial_done", false)) {
            if (!AppController.prefsApp.getBoolean("tutorial_hint_done", false)) {
                FacebookAnalyticsManager.logTutorialProposition();
                // Counts every token beyond the first answer's length, e.g. 12 tokens and a
                // 5-letter answer give 7.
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
                // Places the hint text to the left of the hint icon, separated by the tutorial
                // offset and centered vertically on it.
                textViewTutorialHintText.setX(locationImageViewHint[0] - textViewTutorialHintText.getWidth() - (int)Math.ceil(getResources().getDimension(R.dimen.gameTutorialStartOffset)));
                textViewTutorialHintText.setY(locationImageViewHint[1] + imageViewHints.getHeight() / 2 - textViewTutorialHintText.getHeight() / 2);
                textViewTutorialHintText.setVisibility(View.VISIBLE);
                imageViewTutorialHints.setX(locationImageViewHint[0]);
                imageViewTutorialHints.setY(locationImageViewHint[1]);
                imageViewTutorialHints.setVisibility(View.VISIBLE);
                int[] locationTextViewHint = new int[2];
                textViewHints.getLocationOnScreen(locationTextViewHint);
                textViewTutorialHints.setX(locationTextViewHint[0]);
                textViewTutorialHints.setY(locationTextViewHint[1]);
                textViewTutorialHints.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(textViewTutorialHintText, "alpha", 0f, 1f).setDuration(350);
                objectAnimatorAlpha.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Positions are read again when the fade starts, and alpha is set to 0 so
                        // the text fades in from hidden.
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
            } else {
                imageViewHints.setVisibility(View.VISIBLE);
                textViewHints.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationFadeInTokenFinished(final int indexToken) {
        // The faded-in token is marked as a visible hint before the adapter redraws.
        getAnswerToFound().getTokens().get(indexToken).setStateAnswer(Token.StateAnswer.VISIBLE_HINT);
        answerAdapter.notifyDataSetChanged();
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
    }


    private RecyclerView.Adapter answerAdapter;

    @Override
    public void onAnimationWrongAnswerFinished(int indexAnswer) {
        level.getAnswers().get(indexAnswer).setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        animationInProgress = false;
        recyclerViewAnswer.removeOnItemTouchListener(disabler);
    }

    @Override
    public void onAnimationTokenReleasedFinished(int indexAnswer) {
        level.getCurrentAnswer().setState(Answer.State.NORMAL);
        answerAdapter.notifyDataSetChanged();
        // The lock is released and the answer checked only when a check was requested; otherwise
        // the input stays locked.
        if (hasToCheckAnswer) {
            animationInProgress = false;
            recyclerViewAnswer.removeOnItemTouchListener(disabler);
            checkAnswer();
        }
    }


    /**
     * Records which step a pending smooth scroll belongs to; fadeOutGoodAnswerFinishedSmoothScroll
     * resets it to NONE.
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


    private NativeAd nativeAd;
    private ImageView imageViewGame;
    private FrameLayout frameLayoutOpacityTutorialDragNDrop;
    private FrameLayout frameLayoutOpacityTutorialHint;
    private TextView textViewTutorialHintText;
    private ImageView imageViewHints;
    private TextView textViewHints;
    private ImageView imageViewTutorialHints;
    private TextView textViewTutorialHints;

    private Level               level;
    private ArrayList<TokenView>arrayListTokenView;
    private ArrayList<TokenView>arrayListTokenViewSelected;

    private RecyclerView        recyclerViewAnswer;

    private StateForSmoothScrolling stateForSmoothScrolling;

    private RecyclerViewDisabler disabler;

}
