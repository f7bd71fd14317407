package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.Cursor;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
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

public class GameActivity extends InAppActivity
        implements View.OnClickListener, View.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>, AsyncQueryListener, RecyclerViewListener, TokenViewListener, TokenAnswerListener, AnswerAdapterListener, TutorialDialogListener, NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener, ShareListener {

    /**
     * Shared across all instances because it is static. It is set when a letter animation starts
     * and cleared when it ends, and while it is true taps on letters and slots and the back button
     * do nothing.
     */
    public static boolean animationInProgress = false;
    private Level level;
    private RecyclerView recyclerViewAnswer;
    private RecyclerView.Adapter answerAdapter;
    private ArrayList<TokenView> arrayListTokenViewSelected;
    private int answerPosition;
    private ArrayList<TokenView> arrayListTokenView;
    private ArrayList<Token> arrayListTokenUsed;
    private ImageView imageViewTutorialDragNDrop;
    private int offsetXImage;
    private int offsetYImage;
    private RecyclerViewDisabler disabler;
    private CountDownTimer timerAnimationTutorialDragNDrop;
    int idTokenView;
    private int positionSlotDropped;
    private boolean hasToCheckAnswer;

    float endX;
    float endY;
    private boolean isWaitingForNewLevel = false;

    @Override
    public void onClickTokenView(View view) {
        if (!animationInProgress) {
            // Until the tutorial is done, the first tap stops the repeating drag-and-drop hint and
            // hides its image.
            if (!AppController.prefsApp.getBoolean("tutorial_done", false) && timerAnimationTutorialDragNDrop != null) {
                timerAnimationTutorialDragNDrop.cancel();
                imageViewTutorialDragNDrop.setVisibility(View.INVISIBLE);
            }

            final TokenView tokenViewClicked = (TokenView) view;
            final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

            // Nothing happens if the answer row is off screen or the tapped letter is covered by
            // another one.
            if (answerViewHolder == null || !letterIsInForeground(tokenViewClicked)) {
                return;
            }

            // move letter to first answer null position
            final Token tokenClicked = (Token) tokenViewClicked.getTag();
            // -1 means every slot already holds a letter.
            if (getPositionFirstNullTokenViewSelected() == -1) {
                return;
            }

            // X offset of the first empty slot is the start offset plus slot index times (slot
            // width + gap). For example, a 10 px start, 40 px slots, 4 px gaps and slot 2 give 10
            // + 2 * 44 = 98.
            int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartOffsetTokenX))
                    + (getPositionFirstNullTokenViewSelected() * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))));

            ArrayList<Animator> animatorList = new ArrayList<>();
            ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenViewClicked, "translationX", tokenViewClicked.getX(), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200);
            animatorList.add(objectAnimatorTranslateX);

            ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenViewClicked, "translationY", tokenViewClicked.getY(), 0).setDuration(200);
            animatorList.add(objectAnimatorTranslateY);

            final AnimatorSet set = new AnimatorSet();
            set.playTogether(animatorList);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Blocks scrolling of the answer list while the letter flies, so the target
                    // row cannot move away mid-animation.
                    recyclerViewAnswer.addOnItemTouchListener(disabler);
                    animationInProgress = true;
                    tokenViewClicked.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    SoundManager.getInstance().playEvtDropSuccess();
                    // addTokenViewSelected returns -1 when the letter could not be placed. The
                    // letter then stays visible and the answer is left unchanged.
                    int positionAdd = addTokenViewSelected(tokenViewClicked);

                    if (positionAdd != -1) {
                        arrayListTokenUsed.add(tokenClicked);
                        getAnswerToFound().addTokenAnswer(tokenClicked);

                        if (getAnswerToFound().getTokens().size() > 0) {
                            // A slot showing a hint becomes VISIBLE_ANSWER_HINT, any other becomes
                            // VISIBLE_ANSWER. onClickTokenAnswer reverses this mapping.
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

                    hasToCheckAnswer = true;
                    getAnswerToFound().setState(Answer.State.NORMAL);
                    answerAdapter.notifyDataSetChanged();

                    // The lock and the touch disabler are released before checkAnswer, so
                    // checkAnswer can start animations of its own.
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
        if (!animationInProgress) {
            // A null entry means the slot is empty, so there is no letter to send back.
            final TokenView tokenViewToReplace = arrayListTokenViewSelected.get(positionClicked);
            if (tokenViewToReplace == null) {
                return;
            }

            // move the letter back to its place on the image
            ArrayList<Animator> animatorList = new ArrayList<>();

            int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameOffsetTokenViewXOnClickTokenAnswer)) +
                    ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) +
                            (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * positionClicked;
            final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
            if (answerViewHolder != null) {
                // The letter flies from its slot back to its grid cell on the image.
                ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenViewToReplace, "translationX", offsetTokenViewX + answerViewHolder.relativeLayoutRoot.getX(),
                        offsetXImage + (getAnswerToFound().getTokensAnswer().get(positionClicked).getX()) * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth)) / 2)).setDuration(200);
                animatorList.add(objectAnimatorTranslateX);

                ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenViewToReplace, "translationY", answerViewHolder.relativeLayoutRoot.getY(),
                        offsetYImage + (getAnswerToFound().getTokensAnswer().get(positionClicked).getY()) * (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight) / 2)).setDuration(200);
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
                        // The slot state is reverted when the animation starts, so the slot
                        // empties at once while the letter is still flying.
                        if (getAnswerToFound().getTokens().get(positionClicked).getStateAnswer() == Token.StateAnswer.VISIBLE_ANSWER_HINT) {
                            getAnswerToFound().getTokens().get(positionClicked).setStateAnswer(Token.StateAnswer.VISIBLE_HINT);
                        } else {
                            getAnswerToFound().getTokens().get(positionClicked).setStateAnswer(Token.StateAnswer.INVISIBLE);
                        }
                        answerAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // All three lists are updated only after the letter has landed, each at
                        // positionClicked.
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
        final int action = event.getAction();
        boolean result = true;

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Reset so a drag that never reaches a valid slot leaves -1 for ACTION_DRAG_ENDED.
                positionSlotDropped = -1;
                if (getAnswerToFound() != null) {
                    // Switches the answer row into its drop-target look for the length of the
                    // drag.
                    getAnswerToFound().setState(Answer.State.TOKEN_SELECTED);
                    answerAdapter.notifyDataSetChanged();
                }
                // The clip label must be a decimal index into arrayListTokenView. Any other label
                // makes Integer.valueOf throw NumberFormatException.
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
                TokenView tokenViewTmp = arrayListTokenView.get(idTokenView);
                float ratio = 1 - ((float) event.getY() / (tokenViewTmp.getY() + (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth) / 2)));
                // Drop point minus half the letter size, so the animation starts with the letter
                // centred under the finger. For example, a 60 px wide letter dropped at x = 200
                // starts at 170.
                endX = event.getX() - (float) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth) / 2);
                endY = event.getY() - (float) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewHeight) / 2);

                boolean isPlaceHolderAnswerVisible = recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex()) != null;
                // A drop counts only when the current answer row is laid out and still has a free
                // letter.
                if (isPlaceHolderAnswerVisible && getCurrentAnswerStr().length() < getAnswerToFound().getWord().length()) {
                    float answerHolderX = ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).relativeLayoutRoot.getX();
                    int answerHolderWidth = ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).relativeLayoutRoot.getWidth();
                    if (event.getX() >= answerHolderX && event.getX() <= answerHolderWidth + answerHolderX && event.getY() <= recyclerViewAnswer.getHeight()) {
                        // Slot index is the drop offset inside the row, minus the start margin,
                        // divided by one slot pitch and truncated. For example, a drop 130 px into
                        // the row with a 10 px margin, 40 px slots and 4 px gaps gives 120 / 44 =
                        // 2. Quotients between -1 and 0 truncate to slot 0.
                        positionSlotDropped = (int) ((event.getX() - answerHolderX - (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder))) /
                                (Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))));

                        // A drop past the last letter lands in the last slot, so the index never
                        // exceeds the child count minus one.
                        if (positionSlotDropped > ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).linearLayoutLetters.getChildCount() - 1) {
                            positionSlotDropped = ((AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex())).linearLayoutLetters.getChildCount() - 1;
                        }
                        AppLog.d("position calculated: " + positionSlotDropped);
                        // The drop is accepted only when the target slot is empty (INVISIBLE).
                        // Slots holding a letter or a hint reject it, and ACTION_DRAG_ENDED then
                        // sends the letter back.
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
                final TokenView tokenView = arrayListTokenView.get(idTokenView);
                final Token token = (Token) tokenView.getTag();
                // The drag result is what ACTION_DROP returned. On success with no slot computed,
                // nothing is animated and the letter keeps its drop position.
                if (event.getResult()) {
                    if (positionSlotDropped != -1) {
                        int offsetTokenViewX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (positionSlotDropped * ((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))));
                        final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());
                        final TokenView finalTokenView = tokenView;
                        ArrayList<Animator> animatorList = new ArrayList<>();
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
                                arrayListTokenUsed.add(token);

                                // The letter is inserted at the slot where it was dropped, not at
                                // the first empty one as a tap would do.
                                addTokenViewSelected(positionSlotDropped, finalTokenView);
                                getAnswerToFound().addTokenAnswer(positionSlotDropped, token);

                                if (getAnswerToFound().getTokens().get(positionSlotDropped).getStateAnswer() == Token.StateAnswer.VISIBLE_HINT) {
                                    getAnswerToFound().getTokens().get(positionSlotDropped).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER_HINT);
                                } else {
                                    getAnswerToFound().getTokens().get(positionSlotDropped).setStateAnswer(Token.StateAnswer.VISIBLE_ANSWER);
                                }
                                answerAdapter.notifyDataSetChanged();

                                finalTokenView.setVisibility(View.INVISIBLE);

                                AppLog.d("current answer: " + getCurrentAnswerStr());

                                // Unlike a tap, this path does not call checkAnswer. It only sets
                                // hasToCheckAnswer.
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
                    // Rejected drop: the letter animates from the drop point back to its grid
                    // cell.
                    ArrayList<Animator> animatorList = new ArrayList<>();
                    ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", endX,
                            offsetXImage + (token.getX()) * (int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewWidth) / 2)).setDuration(200);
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
                            // Nothing was placed, so there is no answer to check.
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
                // Unknown drag actions are refused.
                AppLog.d("Unknown action type received by OnDragListener.");
                result = false;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while a letter animates or a new level is awaited.
        if (!animationInProgress && !isWaitingForNewLevel) {
            if (!AppController.prefsApp.getBoolean("tutorial_done", false)) {
                // Leaving before the tutorial is done resets the hint tutorial flag.
                AppController.editorApp.putBoolean("tutorial_hint_done", false).commit();
            }

            Intent resultIntent = new Intent();
            // The level is handed back to the caller together with RESULT_OK.
            resultIntent.putExtra("level", level);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onAnimationFadeOutReloadFinished(int position) {
        AnswerAdapter.AnswerViewHolder holder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(position);
        // The faded answer is hidden, then letters are reloaded for answerPosition rather than for
        // the position passed in.
        Answer answer = level.getAnswers().get(position);
        answer.setState(Answer.State.HIDE);
        answerAdapter.notifyDataSetChanged();
        reloadToKenForAnswer(answerPosition);
    }
}
