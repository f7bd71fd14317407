package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.lanrevio.pic.the.words.dialog.NoMoreHintDialog;
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Answer.State;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.model.Token.StateAnswer;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;

public class GameActivity extends InAppActivity
        implements
        View.OnClickListener,
        android.view.View.OnDragListener,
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
     * Records why the current smooth scroll was started. The handlers reset it to NONE so a later
     * scroll does not repeat the same work.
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

    private ImageView imageViewGame;
    /**
     * Pixel origin of the token grid over the game image, used for every grid position.
     */
    private int offsetXImage, offsetYImage;

    private int answerPosition;

    private StateForSmoothScrolling stateForSmoothScrolling;
    private FrameLayout frameLayoutOpacityTutorialHint;
    private TextView textViewHints;
    private TextView textViewTutorialHintText;
    private TextView textViewTutorialHints;
    private ImageView imageViewTutorialHints;

    private ImageView imageViewBack;

    private RecyclerView recyclerViewAnswer;
    private RecyclerView.Adapter answerAdapter;
    private RecyclerViewDisabler disabler;

    /**
     * The first list is indexed by token id. The selected list is indexed by answer slot.
     */
    private ArrayList<TokenView> arrayListTokenView;
    private ArrayList<TokenView> arrayListTokenViewSelected;

    private Level level;

    /**
     * Static and public, so it is shared by every instance and readable from outside this
     * activity.
     */
    public static boolean animationInProgress = false;

    private void reloadToKenForAnswer(int positionAnswer) {
        // The reason is set before scrolling. reloadTokenForAnswerSmoothScroll resets it to NONE.
        stateForSmoothScrolling = StateForSmoothScrolling.RELOAD_ANSWER_FOUND;
        recyclerViewAnswer.smoothScrollToPosition(positionAnswer);
    }

    private void reloadTokenForAnswerSmoothScroll(int durationSmoothScroll) {

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;
        // This animator fades alpha from 1 to 1, so nothing visibly changes. It only serves as a
        // timer: its end fires once the smooth scroll has had durationSmoothScroll milliseconds,
        // so the answer's view holder should be laid out by then.
        final ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1f, 1f).setDuration(durationSmoothScroll);
        objectAnimatorFake.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(answerPosition);
                int delay = 0;
                // Slots are walked from last to first. Each animated token starts 100 ms after the
                // previous one, so with three tokens the last slot starts at 0 ms, the middle at
                // 100 ms and the first at 200 ms.
                for (int index = level.getAnswers().get(answerPosition).getTokens().size() - 1; index >= 0; index--) {
                    final int finalIndex = index;
                    // When the token at firstIndex finishes flying back, the whole answer switches
                    // to NORMAL_ANIM_TO_RELOAD.
                    final int firstIndex = getPositionFirstTokenViewReloadInAnswer(level.getAnswers().get(answerPosition));
                    // arrayListTokenView is indexed by token id, not by slot, so the view is
                    // looked up through the id of the token placed at this slot.
                    final TokenView tokenView = arrayListTokenView.get(level.getAnswers().get(answerPosition).getTokensAnswer().get(index).getId());
                    // Tokens in the HINT state stay in the answer. They get no animation and add
                    // no delay.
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
                                // Slot position in pixels, with each dimension rounded up first:
                                // offset + index * (width + spacing). For example, offset 4, width
                                // 30, spacing 2 and index 2 give 4 + 2 * 32 = 68.
                                final int offsetTokenViewX =
                                        (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewOffsetReload))
                                                + (finalIndex)
                                                * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth))
                                                + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));

                                tokenView.setX(answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX);
                                tokenView.setY(0);
                                tokenView.setTokenViewForReloadAnimation();
                                tokenView.addOpacityForReloadAnimation();
                                tokenView.setVisibility(View.VISIBLE);

                                // A slot that showed an answer hint returns to a visible hint. Any
                                // other slot becomes empty while the overlay token shrinks away.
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
                                        // Grid coordinates are in half-token units, truncated by
                                        // integer division. For example, width 61 gives 30 px per
                                        // unit, so x = 3 with an offset of 10 lands at 100.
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
                                        // Each token leaves the answer only after its own grow
                                        // animation ends, so the answer empties one slot at a
                                        // time.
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
                // In the tutorial, only the first (token views minus the first answer's length)
                // views are enabled. For example, 12 views and a 5-letter answer enable views 0 to
                // 6.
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
                // The hint starts only after the tutorial overlay has fully faded out.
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

    private void hint() {
        AppLog.d("getHints: " + PlayerManager.getHints());
        // An answer with no tokens gets no hint.
        if (getAnswerToFound().getTokens().size() > 0) {
            // Hints fill from the front, so a hinted last token means every slot is already
            // hinted.
            if (getAnswerToFound().getTokens().get(getAnswerToFound().getTokens().size() - 1).getStateAnswer() != StateAnswer.HINT) {
                // This only checks the balance. The debit happens later, once the hint is actually
                // placed.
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
        // Same no-op alpha timer as in the reload: the hint work waits until the scroll toward the
        // current answer has had time to finish.
        final ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1f, 1f).setDuration(durationSmoothScroll);
        objectAnimatorFake.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // Blocks touches on the answer list and sets the shared flag while the hint
                // animation runs.
                recyclerViewAnswer.addOnItemTouchListener(disabler);
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The hint goes to the first slot that is not yet hinted, since hints always fill
                // the answer from the front.
                final int index = getHintIndex();

                // An empty slot means no wrong token has to be sent back, so the hint is shown
                // right away.
                if (getAnswerToFound().getTokensAnswer().get(index) != null) {
                    final Token tokenTemp = getAnswerToFound().getTokens().get(index);
                    final Token tokenAnswer = getAnswerToFound().getTokensAnswer().get(index);

                    // The correct token is already in this slot, so it only becomes a hint. The
                    // hint is debited here without any animation.
                    if (tokenAnswer.getId() == tokenTemp.getId()) {
                        PlayerManager.debitHints(1);
                        SoundManager.getInstance().playEvtHint();
                        level.setCountJoker(level.getCountJoker() + 1);
                        // Smaller fonts keep large counts inside the badge: above 9999 uses
                        // font_8, above 999 uses font_9, and anything else uses font_10. Zero
                        // hints shows "+" instead of a number.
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
                        // On this branch the touch lock and the shared flag are released here,
                        // right after the state change.
                        animationInProgress = false;
                        recyclerViewAnswer.removeOnItemTouchListener(disabler);
                    } else {
                        // A wrong token sits in the hint slot. arrayListTokenViewSelected is
                        // indexed by slot, so its view is taken from there and flown back to the
                        // grid.
                        final TokenView tokenViewToReplace = arrayListTokenViewSelected.get(index);
                        if (tokenViewToReplace != null) {
                            final ArrayList<Animator> animatorList = new ArrayList<>();
                            // Same slot formula as the reload, but it starts from the hint offset:
                            // offsetHint + (width + spacing) * index.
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
                                        // The slot is emptied as soon as the flight starts, so the
                                        // letter never shows in two places.
                                        getAnswerToFound().getTokens().get(index).setStateAnswer(StateAnswer.INVISIBLE);
                                        answerAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The token is released from the used and selected lists
                                        // and from the answer before showHint, so the slot is
                                        // empty when the hint fills it.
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
                            }
                        }
                    }
                } else {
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
     * Counts the leading HINT tokens. For example, HINT, HINT, INVISIBLE gives 2. It returns the
     * token count when every token is hinted.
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
}
