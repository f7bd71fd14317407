/*
 * Shows each Answer in the list as a rack of letter tokens and rebuilds the rack's token views on
 * every bind, choosing each token's background, letter and colour from its state. The answer's
 * state picks either a fixed opacity for a dimming overlay or an animation, and when an animation
 * ends the adapter reports the item position (or token index) back to the context through
 * AnswerAdapterListener. A click on a token of a NORMAL answer goes back to the context through
 * TokenAnswerListener with the token's index. The context must implement both listeners and must
 * also be a GameActivity, because binding the first or last item asks it for the screen width. The
 * data list is shared with the caller and never changed here, so the caller sets states and then
 * triggers a rebind to start the matching visuals.
 */
package com.lanrevio.pic.the.words.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.activity.GameActivity;
import com.lanrevio.pic.the.words.callback.AnswerAdapterListener;
import com.lanrevio.pic.the.words.callback.TokenAnswerListener;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.view.TextViewRubikMedium;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the single click listener for every token container it creates, so clicks from all
 * answers arrive in one onClick.
 */
public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Both references point at the same context object and are held weakly, so the adapter and its
     * running animators do not keep that context reachable; each use is guarded by a check that
     * the referent still exists.
     */
    private WeakReference<TokenAnswerListener> mTokenAnswerListenerWeakRef;
    private WeakReference<AnswerAdapterListener> mAnswerAdapterListenerWeakRef;

    /**
     * Used to read dimensions and colours, to create token views, and cast to GameActivity in
     * onBindViewHolder, where a context of any other type throws ClassCastException for the first
     * or last item.
     */
    private Context context;
    /**
     * Read on every bind and click; states changed by the caller take effect on the next bind of
     * that item.
     */
    private List<Answer> data;

    /**
     * Fails at construction rather than at the first callback when the context lacks either
     * listener interface.
     */
    public AnswerAdapter(Context context, List<Answer> data) {
        this.context = context;
        this.data = data;

        // check if the context implements the listener
        try {
            // The cast throws if the context does not implement the interface, and the exception
            // is rethrown with a clearer message; a null context passes the cast, and the listener
            // checks then return false.
            mTokenAnswerListenerWeakRef = new WeakReference<>((TokenAnswerListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement TokenAnswerListener");
        }

        // check if the context implements the animation listener
        try {
            mAnswerAdapterListenerWeakRef = new WeakReference<>((AnswerAdapterListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement AnswerAdapterListener");
        }
    }

    /**
     * The view's tag holds only a token index, set when the container was bound. The loop walks
     * answers in list order, skips any answer whose state is not NORMAL, TOKEN_SELECTED or
     * TOKEN_RELEASED, whose token list is too short, or whose token at that index is not showing
     * an answer letter, and reports the index for the first answer that passes. Example: answers
     * [HIDE, NORMAL with 4 tokens] and tag 2 skip the first answer by state and check token 2 of
     * the second.
     */
    @Override
    public void onClick(View v) {
        for (Answer answer : data) {
            // check state
            if (answer.getState() != Answer.State.NORMAL && answer.getState() != Answer.State.TOKEN_SELECTED && answer.getState() != Answer.State.TOKEN_RELEASED) {
                AppLog.d("problem: " + answer.getState());
                continue;
            }

            // check index
            int positionClicked = (int) v.getTag();
            if (answer.getTokens().size() <= positionClicked) {
                AppLog.d("problem index...");
                continue;
            }

            // selected token
            Token token = answer.getTokens().get(positionClicked);

            // check state
            if (token.getStateAnswer() != Token.StateAnswer.VISIBLE_ANSWER && token.getStateAnswer() != Token.StateAnswer.VISIBLE_ANSWER_HINT) {
                AppLog.d("click token: " + token.getId() + "-" + token.getLetter() + "-" + token.getStateAnswer());
                continue;
            }

            // gameTokenAnswer listener
            if (checkListenerTokenAnswer()) {
                mTokenAnswerListenerWeakRef.get().onClickTokenAnswer(positionClicked);
            }
            // Stops after the first matching answer so the listener is called at most once per
            // click.
            break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is inflated without attaching it; the holder looks up its four views once
        // here rather than on every bind.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_answer, parent, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AnswerViewHolder.
        AnswerViewHolder answerViewHolder = (AnswerViewHolder) holder;

        // data binding
        Answer answer = data.get(position);
        answerViewHolder.linearLayoutLetters.setTag(answer);

        // check state
        switch (answer.getState()) {
            case NORMAL:
                answerViewHolder.relativeLayoutOpacity.setAlpha(0);
                break;
            case NORMAL_ANIM:
                animationFadeInGoodAnswer(answerViewHolder, position);
                break;
            case NORMAL_ANIM_TO_RELOAD:
                animationFadeInReload(answerViewHolder, position);
                break;
            case HIDE:
            case FOUND:
                // 0.5 is the same value the fade-out animators end on, so switching from HIDE_ANIM
                // or FOUND_ANIM to the static state shows no jump.
                answerViewHolder.relativeLayoutOpacity.setAlpha(0.5f); // set transparency
                break;
            case HIDE_ANIM:
                animationFadeOutReload(answerViewHolder, position);
                break;
            case FOUND_ANIM:
                animationFadeOutGoodAnswer(answerViewHolder, position);
                break;
            case WRONG:
                animationWrongAnswer(answerViewHolder, position);
                break;
            // The overlay is cleared first, then the root is scaled up; the released case scales
            // it back to 1.
            case TOKEN_SELECTED:
                answerViewHolder.relativeLayoutOpacity.setAlpha(0);
                animationTokenSelected(answerViewHolder);
                break;
            case TOKEN_RELEASED:
                answerViewHolder.relativeLayoutOpacity.setAlpha(0);
                animationTokenReleased(answerViewHolder, position);
                break;
        }

        // remove all token views
        answerViewHolder.linearLayoutLetters.removeAllViews();

        // center the first and the last answer on screen
        RelativeLayout.LayoutParams layoutParamsRelativeLayoutRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int marginLeft = 0;
        int marginRight = 0;
        if (position == 0) {
            // calc center margin left
            int offsetPaddingLR = (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterLayoutWidthMarginLeftAndRight));
            // Width comes from getLength(), not from the token list size: length times (token
            // width plus gap), with each dimension rounded up to whole pixels before multiplying.
            int widthAnswerLayout = data.get(position).getLength() * ((int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));
            // Adds the side padding and the rack's shadow to the token widths; the halves below
            // use integer division, so odd widths lose half a pixel.
            int widthLinearLayoutLetter = offsetPaddingLR + widthAnswerLayout + (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterShadowBgLetterRack)); // + last view offset letter
            marginLeft = ((GameActivity) context).getScreenWidth() / 2 - widthLinearLayoutLetter / 2;
        } else if (position == data.size() - 1) {
            // calc center margin right
            int offsetPaddingLR = (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterLayoutWidthMarginLeftAndRight));
            int widthAnswerLayout = data.get(position).getLength() * ((int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));
            int widthLinearLayoutLetter = offsetPaddingLR + widthAnswerLayout + (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterShadowBgLetterRack)); // + last view offset letter
            marginRight = ((GameActivity) context).getScreenWidth() / 2 - widthLinearLayoutLetter / 2;
        }
        // Fresh params replace whatever the previous bind or the XML set, so the middle items also
        // lose any earlier centring margin.
        layoutParamsRelativeLayoutRoot.setMargins(marginLeft, 0, marginRight, 0);
        answerViewHolder.relativeLayoutRoot.setLayoutParams(layoutParamsRelativeLayoutRoot);

        // set tokens
        int tokenIndex = 0;
        for (Token token : answer.getTokens()) {
            FrameLayout frameLayoutContainerToken = new FrameLayout(context);
            // click
            if (answer.getState() == Answer.State.NORMAL) {
                frameLayoutContainerToken.setTag(tokenIndex);
                frameLayoutContainerToken.setOnClickListener(this);
            }
            LinearLayout.LayoutParams layoutParamsContainerToken = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int marginLeftToken;
            // The first token is offset from the rack's left edge and every later one is separated
            // by the horizontal gap, which matches the per-token term in the width formula.
            if (tokenIndex == 0) { // offset token 0
                marginLeftToken = (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterTokenViewOffsetLeft));
            } else {
                marginLeftToken = (int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer));
            }
            ImageView imageView = new ImageView(context);
            TextViewRubikMedium textViewLetter = new TextViewRubikMedium(context);

            // Each token state picks the background drawable, whether a letter is drawn, its
            // colour and the container's margins; a state not listed leaves an empty container.
            switch (token.getStateAnswer()) {
                // Empty slot: a fixed-size slot image with no letter, padded top and bottom by the
                // invisible-slot margin.
                case INVISIBLE:
                    layoutParamsContainerToken.setMargins(marginLeftToken, (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterInvisibleMarginTopBottom)), 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterInvisibleMarginTopBottom)));
                    frameLayoutContainerToken.setLayoutParams(layoutParamsContainerToken);

                    FrameLayout.LayoutParams layoutParamsFrameLayout = new FrameLayout.LayoutParams((int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)), (int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerHeight)));
                    imageView.setLayoutParams(layoutParamsFrameLayout);
                    imageView.setImageResource(R.drawable.bg_letter_slot_deep_48);

                    frameLayoutContainerToken.addView(imageView);
                    break;
                // The left margin is reduced and the right margin made negative by the same
                // offset, pulling this container and the one after it to the left by that amount.
                case HINT:
                    layoutParamsContainerToken.setMargins(marginLeftToken - (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleAnswerHintOffsetMarginLeftRight)), 0, -(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleAnswerHintOffsetMarginLeftRight)), 0);
                    frameLayoutContainerToken.setLayoutParams(layoutParamsContainerToken);

                    imageView.setImageResource(R.drawable.ic_token_letter_rack);
                    frameLayoutContainerToken.addView(imageView);

                    // The letter comes from getTokensAnswer() at the same index, not from the
                    // token itself, so that list must be at least as long as getTokens() or this
                    // throws IndexOutOfBoundsException; the orange colour sets HINT apart from the
                    // grey answer letters.
                    textViewLetter.setText(data.get(position).getTokensAnswer().get(tokenIndex).getLetter());
                    // Size is given in raw pixels because the dimension resource is already
                    // converted to pixels.
                    textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(context.getResources().getDimension(R.dimen.font_15)));
                    textViewLetter.setTextColor(ContextCompat.getColor(context, R.color.orangeLevelNumber));

                    FrameLayout.LayoutParams layoutParamsTextViewLetter = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsTextViewLetter.gravity = Gravity.CENTER;
                    layoutParamsTextViewLetter.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
                    textViewLetter.setLayoutParams(layoutParamsTextViewLetter);

                    frameLayoutContainerToken.addView(textViewLetter);
                    break;
                // Slot background with the token's own letter in grey, padded top and bottom by
                // the visible-answer margin.
                case VISIBLE_HINT:
                    layoutParamsContainerToken.setMargins(marginLeftToken, (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleAnswerMarginTopBottom)), 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleAnswerMarginTopBottom)));
                    frameLayoutContainerToken.setLayoutParams(layoutParamsContainerToken);

                    FrameLayout.LayoutParams layoutParamsFrameLayout2 = new FrameLayout.LayoutParams((int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)), (int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerHeight)));
                    imageView.setLayoutParams(layoutParamsFrameLayout2);
                    imageView.setImageResource(R.drawable.bg_letter_slot_deep_48);

                    frameLayoutContainerToken.addView(imageView);

                    textViewLetter.setText(token.getLetter());
                    textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(context.getResources().getDimension(R.dimen.font_15)));
                    textViewLetter.setTextColor(ContextCompat.getColor(context, R.color.grayToken));

                    FrameLayout.LayoutParams layoutParamsTextViewLetter2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsTextViewLetter2.gravity = Gravity.CENTER;
                    layoutParamsTextViewLetter2.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
                    textViewLetter.setLayoutParams(layoutParamsTextViewLetter2);

                    frameLayoutContainerToken.addView(textViewLetter);
                    break;
                // Drawn like VISIBLE_HINT with its own vertical margin, except that the letter
                // starts hidden and fades in over 500 ms, after which the token index is reported.
                case VISIBLE_HINT_ANIM:
                    layoutParamsContainerToken.setMargins(marginLeftToken, (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleHintAnimMarginTopBottom)), 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleHintAnimMarginTopBottom)));
                    frameLayoutContainerToken.setLayoutParams(layoutParamsContainerToken);

                    FrameLayout.LayoutParams layoutParamsFrameLayout3 = new FrameLayout.LayoutParams((int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)), (int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerHeight)));
                    imageView.setLayoutParams(layoutParamsFrameLayout3);
                    imageView.setImageResource(R.drawable.bg_letter_slot_deep_48);

                    frameLayoutContainerToken.addView(imageView);

                    textViewLetter.setText(token.getLetter());
                    textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(context.getResources().getDimension(R.dimen.font_15)));
                    textViewLetter.setTextColor(ContextCompat.getColor(context, R.color.grayToken));

                    FrameLayout.LayoutParams layoutParamsTextViewLetter3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsTextViewLetter3.gravity = Gravity.CENTER;
                    layoutParamsTextViewLetter3.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
                    textViewLetter.setLayoutParams(layoutParamsTextViewLetter3);
                    // Kept INVISIBLE until the animator starts so the letter cannot flash at full
                    // opacity before the fade begins.
                    textViewLetter.setVisibility(View.INVISIBLE);

                    frameLayoutContainerToken.addView(textViewLetter);

                    // animation fade in
                    final int finalTokenIndex = tokenIndex;
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textViewLetter, "alpha", 0, 1).setDuration(500);
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Alpha is set to 0 before the view is made visible so the first drawn
                            // frame is transparent.
                            textViewLetter.setAlpha(0);  //invisible view
                            textViewLetter.setVisibility(View.VISIBLE);  //visible view
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // gameActivity
                            if (checkListenerAnswerAdapter()) {
                                // Reports the token index within the answer, not the answer's
                                // position in the list; Animator also calls onAnimationEnd after a
                                // cancel, so this fires in that case too.
                                mAnswerAdapterListenerWeakRef.get().onAnimationFadeInTokenFinished(finalTokenIndex);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnimator.start();
                    break;
                // The two states are drawn the same, using the HINT layout with a grey letter from
                // getTokensAnswer(); they are the only token states onClick accepts.
                case VISIBLE_ANSWER:
                case VISIBLE_ANSWER_HINT:
                    layoutParamsContainerToken.setMargins(marginLeftToken - (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleAnswerHintOffsetMarginLeftRight)), 0, -(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterVisibleAnswerHintOffsetMarginLeftRight)), 0);
                    frameLayoutContainerToken.setLayoutParams(layoutParamsContainerToken);

                    imageView.setImageResource(R.drawable.ic_token_letter_rack);
                    frameLayoutContainerToken.addView(imageView);

                    textViewLetter.setText(data.get(position).getTokensAnswer().get(tokenIndex).getLetter());
                    textViewLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(context.getResources().getDimension(R.dimen.font_15)));
                    textViewLetter.setTextColor(ContextCompat.getColor(context, R.color.grayToken));

                    FrameLayout.LayoutParams layoutParamsTextViewLetter4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamsTextViewLetter4.gravity = Gravity.CENTER;
                    layoutParamsTextViewLetter4.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
                    textViewLetter.setLayoutParams(layoutParamsTextViewLetter4);

                    frameLayoutContainerToken.addView(textViewLetter);
                    break;
            }

            // Containers are appended in token order, so child index equals tokenIndex.
            answerViewHolder.linearLayoutLetters.addView(frameLayoutContainerToken);
            tokenIndex++;
        }

        // set opacity and letters layout width
        int offsetPadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterTokenViewOffsetLeft));
        int widthAnswerLayout = data.get(position).getLength() * ((int) Math.ceil(context.getResources().getDimension(R.dimen.gameTokenViewAnswerWidth)) + (int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)));
        int widthLinearLayoutLetter = offsetPadding + widthAnswerLayout + (int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterShadowBgLetterRack)); // + last view offset letter

        // The overlay fills the parent's height so its alpha dims the whole rack.
        RelativeLayout.LayoutParams layoutParamsOpacity = new RelativeLayout.LayoutParams(widthLinearLayoutLetter, RelativeLayout.LayoutParams.MATCH_PARENT);
        answerViewHolder.relativeLayoutOpacity.setLayoutParams(layoutParamsOpacity);

        // set letters layout height
        RelativeLayout.LayoutParams layoutParamsLinearLayoutLetters = new RelativeLayout.LayoutParams(widthLinearLayoutLetter, (int) Math.ceil(context.getResources().getDimension(R.dimen.gameRecyclerViewHeight)));
        answerViewHolder.linearLayoutLetters.setLayoutParams(layoutParamsLinearLayoutLetters);
    }

    /**
     * Dims the overlay from clear to 0.5 over 350 ms for HIDE_ANIM and reports the position when
     * done; the end value matches the static HIDE opacity.
     */
    private void animationFadeOutReload(final AnswerViewHolder answerViewHolder, final int position) {
        ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(answerViewHolder.relativeLayoutOpacity, "alpha", 0, 0.5f).setDuration(350);
        objectAnimatorFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // gameActivity
                if (checkListenerAnswerAdapter()) {
                    mAnswerAdapterListenerWeakRef.get().onAnimationFadeOutReloadFinished(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimatorFadeOut.start();
    }

    /**
     * The reverse of the reload fade-out, from 0.5 back to clear over 350 ms, for
     * NORMAL_ANIM_TO_RELOAD; it ends at the NORMAL opacity and reports the position.
     */
    private void animationFadeInReload(final AnswerViewHolder answerViewHolder, final int position) {
        ObjectAnimator objectAnimatorFadeIn = ObjectAnimator.ofFloat(answerViewHolder.relativeLayoutOpacity, "alpha", 0.5f, 0).setDuration(350);
        objectAnimatorFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // gameActivity
                if (checkListenerAnswerAdapter()) {
                    mAnswerAdapterListenerWeakRef.get().onAnimationFadeInReloadFinished(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimatorFadeIn.start();
    }

    /**
     * Same dimming as the reload fade-out, used for FOUND_ANIM, with a sound at the start and a
     * separate completion callback so the listener can tell the two cases apart.
     */
    private void animationFadeOutGoodAnswer(final AnswerViewHolder answerViewHolder, final int position) {
        ObjectAnimator objectAnimatorFadeOut = ObjectAnimator.ofFloat(answerViewHolder.relativeLayoutOpacity, "alpha", 0, 0.5f).setDuration(350);
        objectAnimatorFadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Played when the animation starts, not when the state is set, so it lines up with
                // the visible fade.
                SoundManager.getInstance().playEvtGoodAnswer();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // gameActivity
                if (checkListenerAnswerAdapter()) {
                    mAnswerAdapterListenerWeakRef.get().onAnimationFadeOutGoodAnswerFinished(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimatorFadeOut.start();
    }

    /**
     * Clears the overlay from 0.5 to 0 over 350 ms for NORMAL_ANIM and reports the position
     * through the good-answer callback.
     */
    private void animationFadeInGoodAnswer(final AnswerViewHolder answerViewHolder, final int position) {
        ObjectAnimator objectAnimatorFadeIn = ObjectAnimator.ofFloat(answerViewHolder.relativeLayoutOpacity, "alpha", 0.5f, 0).setDuration(350);
        objectAnimatorFadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // gameActivity
                if (checkListenerAnswerAdapter()) {
                    mAnswerAdapterListenerWeakRef.get().onAnimationFadeInGoodAnswerFinished(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimatorFadeIn.start();
    }

    /**
     * Shakes the letters sideways in five 250 ms steps: 0 to +d, +d to -d, -d to +d, +d to -d,
     * then -d back to 0. Start delays of 0, 250, 500, 750 and 1000 ms make the steps run one after
     * another even though the set plays them together, about 1250 ms in all, and the last step
     * leaves the translation at 0.
     */
    private void animationWrongAnswer(AnswerViewHolder answerViewHolder, final int position) {
        // array list animation object
        ArrayList<Animator> animatorList = new ArrayList<>();

        // offset delay
        int offset = 250;

        // shake animation view answer
        ObjectAnimator objectAnimatorWrongAnswer1 = ObjectAnimator.ofFloat(answerViewHolder.linearLayoutLetters, View.TRANSLATION_X, 0, +(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer))).setDuration(250);
        animatorList.add(objectAnimatorWrongAnswer1);
        ObjectAnimator objectAnimatorWrongAnswer2 = ObjectAnimator.ofFloat(answerViewHolder.linearLayoutLetters, View.TRANSLATION_X, +(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer)), -(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer))).setDuration(250);
        objectAnimatorWrongAnswer2.setStartDelay(offset);
        animatorList.add(objectAnimatorWrongAnswer2);
        offset += 250;
        ObjectAnimator objectAnimatorWrongAnswer3 = ObjectAnimator.ofFloat(answerViewHolder.linearLayoutLetters, View.TRANSLATION_X, -(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer)), +(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer))).setDuration(250);
        objectAnimatorWrongAnswer3.setStartDelay(offset);
        animatorList.add(objectAnimatorWrongAnswer3);
        offset += 250;
        ObjectAnimator objectAnimatorWrongAnswer4 = ObjectAnimator.ofFloat(answerViewHolder.linearLayoutLetters, View.TRANSLATION_X, +(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer)), -(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer))).setDuration(250);
        objectAnimatorWrongAnswer4.setStartDelay(offset);
        animatorList.add(objectAnimatorWrongAnswer4);
        offset += 250;
        ObjectAnimator objectAnimatorWrongAnswer5 = ObjectAnimator.ofFloat(answerViewHolder.linearLayoutLetters, View.TRANSLATION_X, -(int) Math.ceil(context.getResources().getDimension(R.dimen.answerAdapterOffsetAnimationWrongAnswer)), 0).setDuration(250);
        objectAnimatorWrongAnswer5.setStartDelay(offset);
        animatorList.add(objectAnimatorWrongAnswer5);

        // merge answer animation
        final AnimatorSet shakeViewObjectAnimator = new AnimatorSet();
        shakeViewObjectAnimator.playTogether(animatorList);
        shakeViewObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // gameActivity
                if (checkListenerAnswerAdapter()) {
                    mAnswerAdapterListenerWeakRef.get().onAnimationWrongAnswerFinished(position);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        shakeViewObjectAnimator.start();
    }

    /**
     * The ScaleAnimation scales from 1 to 1 and so changes nothing; the visible enlargement to
     * 1.05 comes from setting relativeLayoutRoot's scale when the 150 ms animation on
     * linearLayoutRoot starts. No completion callback is sent for selection.
     */
    private void animationTokenSelected(final AnswerViewHolder answerViewHolder) {
        ScaleAnimation scaleAnimationTokenSelected = new ScaleAnimation(1f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationTokenSelected.setDuration(150);
        scaleAnimationTokenSelected.setFillAfter(true);
        scaleAnimationTokenSelected.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                answerViewHolder.relativeLayoutRoot.setScaleX(1.05f);
                answerViewHolder.relativeLayoutRoot.setScaleY(1.05f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        answerViewHolder.linearLayoutRoot.startAnimation(scaleAnimationTokenSelected);
    }

    /**
     * Resets relativeLayoutRoot's scale to 1 as the 150 ms no-op scale animation on
     * linearLayoutRoot starts, then reports the position when it ends.
     */
    private void animationTokenReleased(final AnswerViewHolder answerViewHolder, final int position) {
        ScaleAnimation scaleAnimationTokenReleased = new ScaleAnimation(1f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationTokenReleased.setDuration(150);
        scaleAnimationTokenReleased.setFillAfter(true);
        scaleAnimationTokenReleased.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                answerViewHolder.relativeLayoutRoot.setScaleX(1.0f);
                answerViewHolder.relativeLayoutRoot.setScaleY(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // gameActivity
                if (checkListenerAnswerAdapter()) {
                    mAnswerAdapterListenerWeakRef.get().onAnimationTokenReleasedFinished(position);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        answerViewHolder.linearLayoutRoot.startAnimation(scaleAnimationTokenReleased);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * True only while a reference exists and its context has not been collected; every listener
     * call in this adapter is guarded by one of these two checks.
     */
    private boolean checkListenerTokenAnswer() {
        return mTokenAnswerListenerWeakRef != null && mTokenAnswerListenerWeakRef.get() != null;
    }

    private boolean checkListenerAnswerAdapter() {
        return mAnswerAdapterListenerWeakRef != null && mAnswerAdapterListenerWeakRef.get() != null;
    }

    /**
     * Holds the four views of one inflated row, found once and reused for each bind of that row.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Root whose layout margins centre the first and last items and whose scale shows
         * selection.
         */
        public final RelativeLayout relativeLayoutRoot;
        public final LinearLayout linearLayoutRoot;
        /**
         * Overlay whose alpha dims or clears the rack.
         */
        public final RelativeLayout relativeLayoutOpacity;
        /**
         * Container that the token views are rebuilt into on every bind and that the wrong-answer
         * shake moves.
         */
        public final LinearLayout linearLayoutLetters;

        public AnswerViewHolder(View itemView) {
            super(itemView);

            relativeLayoutRoot = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutRoot);
            linearLayoutRoot = (LinearLayout) itemView.findViewById(R.id.linearLayoutRoot);
            relativeLayoutOpacity = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutOpacity);
            linearLayoutLetters = (LinearLayout) itemView.findViewById(R.id.linearLayoutLetters);
        }
    }
}
