package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;

public class GameActivity extends InAppActivity implements View.OnClickListener, View.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>,
        AsyncQueryListener, RecyclerViewListener, TokenViewListener, TokenAnswerListener, AnswerAdapterListener,
        TutorialDialogListener, NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener,
        RateDialogListener, ShareListener {

    private ImageView imageViewGame;

    private RecyclerView recyclerViewAnswer;

    private Gson mGson;
    private NotifyingAsyncQueryHandler mNotifyingAsyncQueryHandler;

    private Level level;

    private RecyclerView.Adapter answerAdapter;
    private ArrayList<TokenView> arrayListTokenViewSelected;
    private ArrayList<Token> arrayListTokenUsed;

    private RecyclerViewDisabler disabler;

    private enum StateForSmoothScrolling {
        NONE, ANIMATION_START_LEVEL, GOOD_ANSWER_INIT, GOOD_ANSWER_FADE_OUT_FINISHED, WRONG_ANSWER, HINT, RELOAD, RELOAD_ANSWER_FOUND
    }

    //animation
    public static boolean animationInProgress = false;

    private StateForSmoothScrolling stateForSmoothScrolling;




    /**
     * Waits for the answer list's smooth scroll, then pops each selected token over its slot in
     * the answer row and switches the answer to FOUND_ANIM.
     */
    private void goodAnswerSmoothScroll(final int durationSmoothScroll) {

        stateForSmoothScrolling = StateForSmoothScrolling.NONE;

        // no-op alpha animation, used only as a timer for the smooth scroll duration
        ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1.0f, 1.0f).setDuration(durationSmoothScroll);

        objectAnimatorFake.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Added when the timer starts so item touches on the answer list are intercepted
                // while tokens animate over it.
                recyclerViewAnswer.addOnItemTouchListener(disabler);
                // Static flag, so it is shared by every instance of this activity.
                animationInProgress = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                //good answer scale token view :
                final AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder) recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());


                // Each token starts 100 ms after the previous one; with 350 ms up and 350 ms down,
                // the last of n tokens ends at (n - 1) * 100 + 700 ms.
                int delay = 0;
                for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {

                    // The condition holds for every i, so every selected token view is animated.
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

                                // Token i is placed one slot pitch (rounded-up width plus
                                // rounded-up gap) right of the row's first letter; e.g. width 40.2
                                // → 41 and gap 4.5 → 5 puts token 2 at first letter x + 92.
                                int offsetTokenViewX = (int) answerViewHolder.linearLayoutLetters.getChildAt(0).getX() + (finalI * (((int) Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)))));
                                tokenView.setX((answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX));
                                tokenView.setY(0);

                                // Hint letters keep the orange colour during the animation.
                                if (getAnswerToFound().getTokens().get(finalI).getStateAnswer() == Token.StateAnswer.HINT)
                                    tokenView.textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.orangeLevelNumber));

                                // Until the tutorial is done, the answer at index 1 uses the
                                // tutorial variant of the animation.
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

                                // Second half of the pop: back to normal size, with the sound
                                // played as it starts.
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
                                        // All tokens share the same durations and later tokens
                                        // start later, so the last index finishes last; the answer
                                        // state changes only once, after every token is hidden
                                        // again.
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
     * The answer being played is always the level's current answer.
     */
    private Answer getAnswerToFound() {
        return level.getCurrentAnswer();
    }


    /**
     * Concatenates the letters of the placed tokens, skipping empty slots; returns "" when nothing
     * is placed.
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
     * -1 means every slot is filled.
     */
    private int getPositionFirstNullTokenViewSelected() {
        for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {
            if (arrayListTokenViewSelected.get(i) == null)
                return i;
        }
        return -1;
    }


    /**
     * Skips slots whose answer token is a hint. Index i is also used in the answer's token list,
     * so that list must be at least as long as the selected list.
     */
    private int getPositionFirstTokenViewSelected() {
        for (int i = 0; i < arrayListTokenViewSelected.size(); i++) {
            if (arrayListTokenViewSelected.get(i) != null && getAnswerToFound() != null && getAnswerToFound().getTokens().get(i).getStateAnswer() != Token.StateAnswer.HINT)
                return i;

        }
        return -1;
    }

    /**
     * First non-null, non-hint token of the given answer, or -1 when there is none.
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
        // Matches by id and removes only the first match, so a duplicate id stays in the list.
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
        // Overwrites whatever view is already in that slot; the index must be within the list.
        arrayListTokenViewSelected.set(index, tokenViewToAdd);
    }

    /**
     * Remove the token view selected from the array; set null in the slot
     *
     * @param position Position of the token view to be removed
     */
    private void removeTokenViewSelected(int position) {
        // The slot is nulled rather than removed so the list keeps its size and the positions stay
        // aligned with the answer letters.
        arrayListTokenViewSelected.set(position, null);
    }

    /**
     * Check if every slot of the array is null
     *
     * @return True if all values of the arrayList are null
     */
    private boolean isArrayListTokenViewSelectedNull() {
        // An empty list also counts as all null, since 0 equals the size.
        int cmpt = 0;
        for (TokenView tokenView : arrayListTokenViewSelected) {
            if (tokenView == null)
                cmpt++;
        }
        return cmpt == arrayListTokenViewSelected.size();
    }

    private void createProgression() {
        if (mNotifyingAsyncQueryHandler == null)
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        // The token progression array holds ids at index 0 and states at index 1; each is
        // JSON-encoded again before storing.
        String answerStateJson = mGson.toJson(level.getAnswerState());
        String[] tokenProgression = level.getTokenProgression();
        String tokenIdJson = mGson.toJson(tokenProgression[0]);
        String tokenStateJson = mGson.toJson(tokenProgression[1]);


        ContentValues initialValues = new ContentValues(6);
        initialValues.put("ID_LEVEL", level.getId());
        initialValues.put("ID_LOCALE", GameSettingsManager.getIdGameLocale());
        // A new progression row always starts as not found.
        initialValues.put("FOUND", false);
        initialValues.put("ANSWER_STATE", answerStateJson);
        initialValues.put("TOKEN_ID_PROGRESSION", tokenIdJson);
        initialValues.put("TOKEN_STATE", tokenStateJson);

        // Token 1 marks the insert and token 2 the update in the query handler's callbacks.
        mNotifyingAsyncQueryHandler.startInsert(1, null, Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"), initialValues);
    }

    private void saveProgression(boolean savedScore) {
        if (mNotifyingAsyncQueryHandler == null)
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        String answerStateJson = mGson.toJson(level.getAnswerState());
        String[] tokenProgression = level.getTokenProgression();
        String tokenIdJson = mGson.toJson(tokenProgression[0]);
        String tokenStateJson = mGson.toJson(tokenProgression[1]);

        ContentValues initialValues = new ContentValues(4);
        initialValues.put("FOUND", savedScore);
        initialValues.put("ANSWER_STATE", answerStateJson);
        initialValues.put("TOKEN_ID_PROGRESSION", tokenIdJson);
        initialValues.put("TOKEN_STATE", tokenStateJson);

        // Only rows still at FOUND = 0 match, so a level already saved as found is never
        // overwritten.
        String where = String.format("%s = ? AND %s = ? AND %s == ?",
                "ID_LEVEL",
                "ID_LOCALE",
                "FOUND");
        // savedScore is passed as the cookie so the completion callback knows whether the level
        // was marked found.
        mNotifyingAsyncQueryHandler.startUpdate(2, savedScore, Uri.parse(PAContract.BASE_CONTENT_URI + "/level_progression"), initialValues,
                where, new String[]{level.getId() + "", GameSettingsManager.getIdGameLocale() + "", 0 + ""});

    }

    private void saveAnswersBackUp(boolean savedScore) {
        if (mNotifyingAsyncQueryHandler == null)
            mNotifyingAsyncQueryHandler = new NotifyingAsyncQueryHandler(getContentResolver(), this);

        ContentValues initialValues = new ContentValues(6);
        initialValues.put("POSITION", level.getAnswers().get(0).getIndex());
        initialValues.put("WORD", level.getAnswers().get(0).getWord());
        initialValues.put("LEVEL", level.getAnswers().get(0).getLevel());
        for (int i = 0; i < level.getAnswers().get(0).getTokens().size(); i++) {

        }
        initialValues.put("LOCALE", level.getAnswers().get(0).getIdLocale());
        initialValues.put("FOUND", savedScore);

    }


    private void getAnswersFromLevel() {
        // Loader ids 1 to 4 each map to one query; an existing loader is restarted so the query
        // runs again instead of returning its cached cursor.
        if (getLoaderManager().getLoader(1) == null) {
            getLoaderManager().initLoader(1, null, this);
        } else {
            getLoaderManager().restartLoader(1, null, this);
        }
    }

    private void getProgression() {
        if (getLoaderManager().getLoader(2) == null) {
            getLoaderManager().initLoader(2, null, this);
        } else {
            getLoaderManager().restartLoader(2, null, this);
        }
    }

    private void checkAnswersBackUp() {
        if (getLoaderManager().getLoader(4) == null) {
            getLoaderManager().initLoader(4, null, this);
        } else {
            getLoaderManager().restartLoader(4, null, this);
        }

    }

    private void loadNextLevel() {
        if (getLoaderManager().getLoader(3) == null) {
            getLoaderManager().initLoader(3, null, this);
        } else {
            getLoaderManager().restartLoader(3, null, this);
        }
    }

    private void levelFinished() {
        FacebookAnalyticsManager.logLevelAchieved(level.getNumber(), level.getId(), level.getCountJoker());

        //on level 10, send to facebook the engaged user event.
        if (level.getNumber() == 10)
            FacebookAnalyticsManager.logEngagedUser();


        //hint rewards
        if (level.getNumber() % ProfileManager.getBonusRewardPeriodicity() == 0) {

            // Hints are credited before the reward animation starts.
            PlayerManager.creditHints(ProfileManager.getBonusRewardAmount());


            startAnimationLevelFinishedWithReward();
        } else {
            startAnimationLevelFinishedWithoutReward();
        }


    }

}
