package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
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
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;

public class GameActivity extends InAppActivity implements View.OnClickListener,
                                                       View.OnDragListener,
                                                       LoaderManager.LoaderCallbacks<Cursor>,
                                                       AsyncQueryListener,
                                                       RecyclerViewListener,
                                                       TokenViewListener,
                                                       TokenAnswerListener,
                                                       AnswerAdapterListener,
                                                       TutorialDialogListener,
                                                       NoMoreHintDialogListener,
                                                       EndOfGameDialogListener,
                                                       ConsumeInAppListener,
                                                       RateDialogListener,
                                                       ShareListener {

    /**
     * Static, so one value is shared by every instance. It is set while level-start, reload and
     * dismissal animations run.
     */
    public static boolean animationInProgress = false;

    private ImageView imageViewGame;
    private ImageView imageViewValidate;
    private RecyclerView recyclerViewAnswer;
    private FrameLayout frameLayoutNativeAd;
    private TextView textViewCongrats;
    private TextView textViewCongratsReward;

    private Level level;
    private RecyclerView.Adapter answerAdapter;
    private float initialYCongrats;
    private float initialYCongratsReward;
    
    private int offsetXImage;
    private int offsetYImage;


    /**
     * Waits out the level-start scroll, centering the next answer first when no duration is given,
     * then releases the answer list.
     */
    private void endAnimationShowLevelSmoothScroll(int durationSmoothScroll) {
        stateForSmoothScrolling = StateForSmoothScrolling.NONE;
        // Only a zero duration triggers a centering scroll here, and only past the first answer
        // once the tutorial is done. Any other duration is waited out as given.
        if ((durationSmoothScroll == 0) && (getAnswerToFound() != null) && (getAnswerToFound().getIndex() != 0) && AppController.prefsApp.getBoolean("tutorial_done", false)) {
            AnswerAdapter.AnswerViewHolder answerViewHolderNextAnswer = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
            float placeHolderNextAnswerX = answerViewHolderNextAnswer.relativeLayoutRoot.getX();
            float placeHolderNextAnswerWidth = answerViewHolderNextAnswer.relativeLayoutRoot.getWidth();
            // Scroll distance that centers the placeholder on the screen. For example, screen
            // width 1080 with placeholder x 900 and width 200 gives 900 - (540 - 100) = 460 px to
            // the right, and a negative result scrolls left.
            int distanceForScrolling = (int)(placeHolderNextAnswerX - (getScreenWidth() / 2 - placeHolderNextAnswerWidth / 2));
            // Scroll time grows with distance and shrinks with density. For example, 460 px at 480
            // dpi gives ceil(460 * 50 / 480) = 48 ms.
            int timeForScrolling = (int) Math.ceil(Math.abs(distanceForScrolling) * (50f / getResources().getDisplayMetrics().densityDpi));
            // Extra wait added on top of the scroll time, so 48 ms gives ceil(48 / 0.3356) = 144
            // ms and the timer runs 192 ms in all.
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
                // Touch on the answer list stays blocked and animationInProgress stays true until
                // this timer ends.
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
     * Only one congrats text moves: the reward text when it is visible, otherwise the plain one.
     * All parts run together for 750 ms, and the next answers load only when they end.
     */
    private void startAnimationDismissCongrats() {
        ArrayList<Animator> animatorList = new ArrayList<>();
        if (textViewCongratsReward.getVisibility() == View.VISIBLE) {
            // The reward text starts at the plain text's initial height, shifted by the gap
            // between their initial Y values, then rises by the screen height less its own height.
            ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongratsReward, "translationY", -(initialYCongratsReward - initialYCongrats), -getScreenHeight() + textViewCongratsReward.getHeight()).setDuration(750);
            objectAnimatorCongrats.setInterpolator(new AccelerateInterpolator());
            animatorList.add(objectAnimatorCongrats);
        }
        else {
            ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongrats, "translationY", 0, -getScreenHeight() + textViewCongrats.getHeight()).setDuration(750);
            objectAnimatorCongrats.setInterpolator(new AccelerateInterpolator());
            animatorList.add(objectAnimatorCongrats);
        }
        // The ad drops by twice the screen height less the validate image's height.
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
                // Set when the dismissal starts and not cleared in this listener.
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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

    private void reload() {
        int firstIndex = getPositionFirstTokenViewSelected();
        if (getAnswerToFound() != null) {
            // -1 means no token is placed in the current answer.
            if (firstIndex == -1) { // case no answer selected
                // At index 0 there is no earlier answer to go back to.
                if (getAnswerToFound().getIndex() != 0) {
                    // Goes back to the nearest earlier answer that still has a non-hint token.
                    // Since the index is not 0 here, index - 1 is at least 0.
                    int indexAnswerAfterReload = getIndexAnswerAfterReload(getAnswerToFound().getIndex() - 1);
                    if (indexAnswerAfterReload != -1) {
                        answerPosition = indexAnswerAfterReload;

                        recyclerViewAnswer.addOnItemTouchListener(disabler);

                        animationInProgress = true;

                        SoundManager.getInstance().playEvtReload();

                        // Touch is blocked and animationInProgress is set before the hide starts.
                        // Neither is undone in this method.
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

                // Marks the scroll as a reload, and reloadSmoothScroll resets it to NONE.
                stateForSmoothScrolling = StateForSmoothScrolling.RELOAD;
                recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
            }
        }
    }

    /**
     * Recursive walk toward index 0. It returns the first answer, from indexAnswerToCheck
     * downward, that has at least one of its first getLength() tokens not in HINT state. It
     * returns -1 when there is none or the level has no answers. For example, starting from 2, if
     * answer 2 is all hints and answer 1 is not, it returns 1. indexAnswerToCheck must be a valid
     * index, and the recursion depth grows with it.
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
     * Once the reload scroll time passes, sends every non-hint token of the current answer back to
     * the board, one at a time, then releases touch.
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
                // Stored in a field because the token callbacks below read it later. It is taken
                // once the scroll time has passed.
                answerViewHolderForReload = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
                if (getAnswerToFound().getIndex() == 0) {
                    // Read once before any token is removed. Removals happen only in later
                    // callbacks, so every callback compares against this value.
                    int firstIndex = getPositionFirstTokenViewSelected();
                    int i;
                    int delay = 0;
                    // Walks from the last selected slot down to the first with a 100 ms stagger,
                    // so the lowest index starts last. Every phase lasts 350 ms, so that token
                    // also finishes last, which is why its end releases touch. For example, slots
                    // 2, 1 and 0 start at 0, 100 and 200 ms, and slot 0 ends at 200 + 700 = 900
                    // ms.
                    for (i = arrayListTokenViewSelected.size() - 1; i >= 0; i--) {
                        final TokenView tokenView = arrayListTokenViewSelected.get(i);
                        if (tokenView != null) {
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
                                        // Horizontal position of slot finalI inside the answer
                                        // row, with each dimension rounded up first. For example,
                                        // offset 8, slot width 40 and gap 4 put slot 2 at 8 + 2 *
                                        // (40 + 4) = 96 px from the row's left edge.
                                        int offsetTokenViewX = (int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewOffsetReload)) + finalI * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));
                                        tokenView.setX(answerViewHolderForReload.relativeLayoutRoot.getX() + offsetTokenViewX);
                                        tokenView.setY(0);
                                        tokenView.setTokenViewForGoodAnswerAnimation();
                                        tokenView.setVisibility(View.VISIBLE);
                                        // A slot that showed an answer over a hint goes back to
                                        // showing the hint, and any other slot is emptied. The
                                        // adapter is refreshed so the row redraws while the token
                                        // shrinks.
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
                                                // Board coordinates count half-token steps, and the
                                                // rounded width is halved with integer division. For
                                                // example, width 61 gives 30, so x 3 lands at 90 +
                                                // offsetXImage.
                                                tokenView.setX(getAnswerToFound().getTokensAnswer().get(finalI).getX() * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2) + offsetXImage);
                                                tokenView.setY(getAnswerToFound().getTokensAnswer().get(finalI).getY() * ((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight)) / 2) + offsetYImage);
                                                tokenView.setTokenViewForGame();
                                            }

                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                                // The token, its selection slot and its place in the
                                                // answer are freed only after it is back on the
                                                // board.
                                                removeTokenUsed(tokenView.getToken());
                                                removeTokenViewSelected(finalI);
                                                getAnswerToFound().removeTokenAnswer(finalI);
                                                // Only the lowest selected index releases touch and
                                                // clears animationInProgress, as explained at the
                                                // stagger above.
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
                    // With no token placed there is nothing to send back, so the answer is hidden
                    // instead.
                    if (!isArrayListTokenViewSelectedNull()) {
                        int i;
                        int delay = 0;
                        for (i = getAnswerToFound().getLength() - 1; i >= 0; i--) {
                            // Recomputed on each pass, but removals run only in animation
                            // callbacks, so every pass gets the same value.
                            int firstIndex = getPositionFirstTokenViewSelected();
                            if (getAnswerToFound().getTokensAnswer().get(i) != null) {
                                if (getAnswerToFound().getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT) {
                                    // This branch finds the token view by the placed token's id in
                                    // arrayListTokenView, while the index-0 branch takes it from
                                    // arrayListTokenViewSelected.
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
     * Records which step started the current smooth scroll. The handlers shown reset it to NONE
     * before acting.
     */
    private enum StateForSmoothScrolling {
        NONE,
        ANIMATION_START_LEVEL,
        GOOD_ANSWER_INIT,
        GOOD_ANSWER_FADE_OUT_FINISHED,
        WRONG_ANSWER,
        HINT,
        RELOAD,
        RELOAD_ANSWER_FOUND,
    }

    private StateForSmoothScrolling stateForSmoothScrolling;
    private int answerPosition;
    private ArrayList<TokenView> arrayListTokenView;
    private ArrayList<TokenView> arrayListTokenViewSelected;
    AnswerAdapter.AnswerViewHolder answerViewHolderForReload;
    /**
     * Set true only when the level-start scroll timer ends.
     */
    private boolean isUiSet = false;
    /**
     * Added as an item touch listener on the answer list while animations run, and removed when
     * they end.
     */
    private RecyclerViewDisabler disabler;
}
