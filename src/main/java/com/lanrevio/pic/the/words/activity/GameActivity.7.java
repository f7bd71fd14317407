package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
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
import com.lanrevio.pic.the.words.manager.FacebookAnalyticsManager;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;

public class GameActivity extends InAppActivity implements View.OnClickListener, View.OnDragListener,
		LoaderManager.LoaderCallbacks<Cursor>, AsyncQueryListener, RecyclerViewListener, TokenViewListener,
		TokenAnswerListener, AnswerAdapterListener, TutorialDialogListener, NoMoreHintDialogListener,
		EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener, ShareListener
	{
	/**
	 * Static, so the flag is shared by every instance of this activity and can be read from other
	 * classes.
	 */
	public static boolean animationInProgress = false;
	private int offsetXImage;
	private int offsetYImage;
	private ImageView imageViewGame;
	private TextView textViewHints;
	private ArrayList<TokenView> arrayListTokenView;
	private ArrayList<Token> arrayListToken;
	private ArrayList<TokenView> arrayListTokenViewSelected;
	private ArrayList<Token> arrayListTokenUsed;
	private StateForSmoothScrolling stateForSmoothScrolling;

	/**
	 * The action still pending when the answer list's smooth scroll ends. NONE means no pending
	 * action.
	 */
	private static enum StateForSmoothScrolling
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

	private RecyclerView.Adapter answerAdapter;
	private RecyclerView recyclerViewAnswer;
	private RecyclerViewDisabler disabler;
	private Level level;

	private void showHint(final int hintIndex)
		{
		// A hint is charged once the tutorial or the hint tutorial is done; the very first hint
		// during the tutorial is free and only marks "tutorial_hint_done".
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

		// The counter text shrinks as the count grows: above 9999 it uses font_8, above 999
		// font_9, otherwise font_10. At zero or below it shows "+" instead of a number.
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

		// The hinted letter is the token the word expects at slot hintIndex.
		Token tokenAnswer = getAnswerToFound().getTokens().get(hintIndex);

		final ArrayList<Animator> animatorList = new ArrayList<>();
		boolean tokenAlreadyUsed = false;

		// Scans every other answer for this exact token id. The break only leaves the inner loop,
		// but once the flag is set it stays set.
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

		if(!tokenAlreadyUsed)
			{
			tokenHint = tokenAnswer;

			boolean tokenInAnotherSlot = false;

			Token tokenInAnswer = null;
			int indexTokenInAnswer = -1;

			// If the token already sits in a wrong slot of this word, it is moved from there
			// rather than taken from the board.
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

				// Slot x = start margin + (slot width + gap) * hintIndex, each term rounded up.
				// With margin 10, width 40, gap 4 and hintIndex 2, that is 10 + 44 * 2 = 98.
				int offsetTokenViewX = (int)Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * hintIndex);

				// The current answer's row must be laid out on screen, since its holder is used
				// directly for the target position.
				AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

				// Board positions use half-token units. With offsetXImage 40, x 3 and token width
				// 60, the start is 40 + 3 * 30 = 130.
				ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", offsetXImage + (tokenHint.getX() * (int)Math.ceil((getResources().getDimension(R.dimen.gameTokenViewWidth) / 2f))), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200L);
				animatorList.add(objectAnimatorTranslateX);

				ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", offsetYImage + (tokenHint.getY() * (int)Math.ceil((getResources().getDimension(R.dimen.gameTokenViewHeight) / 2f))), 0).setDuration(200L);
				animatorList.add(objectAnimatorTranslateY);

				AnimatorSet set = new AnimatorSet();
				set.playTogether(animatorList);

				final int finalIndex = hintIndex;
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
						// The slot is filled before checkAnswer so the length test counts the
						// hinted letter.
						arrayListTokenUsed.add(tokenHint);
						addTokenViewSelected(finalIndex, tokenView);
						getAnswerToFound().addTokenAnswer(finalIndex, tokenHint);
						getAnswerToFound().getTokens().get(finalIndex).setStateAnswer(Token.StateAnswer.HINT);
						answerAdapter.notifyDataSetChanged();

						tokenView.setVisibility(View.INVISIBLE);

						// Releases the in-progress flag and the touch lock only after the slot
						// data and adapter are updated.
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
				int offsetTokenViewInAnswerX = (int) Math.ceil(getResources().getDimension(R.dimen.gameStartMarginAnswerHolder)) + (((int)Math.ceil(getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer))) * indexTokenInAnswer);

				AnswerAdapter.AnswerViewHolder answerViewHolder = (AnswerAdapter.AnswerViewHolder)recyclerViewAnswer.findViewHolderForAdapterPosition(getAnswerToFound().getIndex());

				ObjectAnimator objectAnimatorTranslateX = ObjectAnimator.ofFloat(tokenView, "translationX", offsetTokenViewInAnswerX + answerViewHolder.relativeLayoutRoot.getX(), answerViewHolder.relativeLayoutRoot.getX() + offsetTokenViewX).setDuration(200L);
				animatorList.add(objectAnimatorTranslateX);

				ObjectAnimator objectAnimatorTranslateY = ObjectAnimator.ofFloat(tokenView, "translationY", answerViewHolder.relativeLayoutRoot.getY(), 0).setDuration(200L);
				animatorList.add(objectAnimatorTranslateY);

				AnimatorSet set = new AnimatorSet();
				set.playTogether(animatorList);

				final int finalIndex = hintIndex;
				final int finalIndexTokenInAnswer = indexTokenInAnswer;
				set.addListener(new Animator.AnimatorListener()
					{
					@Override
					public void onAnimationStart(Animator animation)
						{
						tokenView.setVisibility(View.VISIBLE);

						final TextView textView = tokenView.textView;
						textView.setTextColor(ContextCompat.getColor(GameActivity.this.getApplicationContext(), R.color.orangeLevelNumber));

						// Hides the old slot's letter while the floating view travels, so the
						// letter is not drawn twice.
						getAnswerToFound().getTokens().get(finalIndexTokenInAnswer).setStateAnswer(Token.StateAnswer.INVISIBLE);

						answerAdapter.notifyDataSetChanged();
						}

					@Override
					public void onAnimationEnd(Animator animation)
						{
						// The token is removed from its old slot before it is added to the hint
						// slot, so the same token never occupies two slots at once.
						removeTokenViewSelected(finalIndexTokenInAnswer);
						getAnswerToFound().removeTokenAnswer(finalIndexTokenInAnswer);

						addTokenViewSelected(finalIndex, tokenView);
						getAnswerToFound().addTokenAnswer(finalIndex, tokenHint);
						getAnswerToFound().getTokens().get(finalIndex).setStateAnswer(Token.StateAnswer.HINT);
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

				final int finalIndex = hintIndex;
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
						addTokenViewSelected(finalIndex, tokenView);
						getAnswerToFound().addTokenAnswer(finalIndex, tokenHint);
						getAnswerToFound().getTokens().get(finalIndex).setStateAnswer(Token.StateAnswer.HINT);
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
		}

	/**
	 * Returns the first token at or after indexArrayListToken whose letter matches, ignoring case,
	 * and that is not in arrayListTokenUsed. Returns null if there is none. A used match restarts
	 * the search at i + 1, so recursion depth is bounded by the token count.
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
			// Opens the store app. The web URL below is the fallback when no activity handles the
			// market scheme.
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
		Token t = (Token)tokenViewClicked.getTag();
		int leftClicked = t.getX();
		int topClicked = t.getY();
		// Each token covers a 2x2 cell block from its grid x and y. Rect.intersects needs a strict
		// overlap: (3,4) and (4,5) collide, but (3,4) and (5,4) only touch and do not.
		int rightClicked = leftClicked + 2;
		int bottomClicked = topClicked + 2;
		Rect rect1 = new Rect(leftClicked, topClicked, rightClicked, bottomClicked);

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

				// Used tokens are ignored, so a letter already placed in an answer never blocks
				// the one below it.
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
		// Letters are compared only once every slot is filled; a partial word triggers nothing.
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
		// Reset first so a later scroll does not replay the wrong-answer effect.
		stateForSmoothScrolling = StateForSmoothScrolling.NONE;

		// Animation fake
		ObjectAnimator objectAnimatorFake = ObjectAnimator.ofFloat(imageViewGame, "alpha", 1, 1).setDuration(durationSmoothScroll);
		objectAnimatorFake.addListener(new Animator.AnimatorListener()
			{
			@Override
			public void onAnimationStart(Animator animation)
				{
				// Input stays locked from here. This listener does not release it when the
				// animation ends.
				recyclerViewAnswer.addOnItemTouchListener(disabler);
				animationInProgress = true;
				}

			@Override
			public void onAnimationEnd(Animator animation)
				{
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
		AppLog.d("goodAnswer: " + getCurrentAnswerStr());
		// Facebook logging
		FacebookAnalyticsManager.logFoundWord(getCurrentAnswerStr());

		// Handled once the smooth scroll finishes
		stateForSmoothScrolling = StateForSmoothScrolling.GOOD_ANSWER_INIT;

		recyclerViewAnswer.smoothScrollToPosition(getAnswerToFound().getIndex());
		}
	}
