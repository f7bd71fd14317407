/*
 * Letter tile built in code from three stacked children: a tile image, a centered letter and a
 * half-transparent overlay image. The Token it shows is kept both in a field and in the view tag.
 * Its context must implement TokenViewListener, which the view's own touch handler notifies: a
 * release within 200 ms is a click, and a longer hold is reported as touch-down, then touch-up.
 * The setTokenViewFor methods and the opacity methods swap drawables and rebuild layout params for
 * the game, good-answer, tutorial and reload states; each call replaces earlier params, so the
 * last one wins.
 */
package com.lanrevio.pic.the.words.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.callback.TokenViewListener;
import com.lanrevio.pic.the.words.model.Token;

import java.lang.ref.WeakReference;

public class TokenView extends FrameLayout implements View.OnTouchListener {

    public Token token;
    public ImageView imageView;
    public TextView textView;
    public ImageView imageViewOpacity;


    /**
     * True from ACTION_DOWN until the 200 ms timer finishes; ACTION_UP reads it to choose between
     * click and touch-up.
     */
    private boolean isTap;
    private float initialY;
    /**
     * Timer of the most recent press; each ACTION_DOWN replaces it.
     */
    private CountDownTimer timerTap;

    private WeakReference<TokenViewListener> mTokenViewListenerWeakRef;
    /**
     * Must be set before init, which casts it to the listener and builds the children with it.
     */
    public Context context;


    public TokenView(Context context) {
        super(context);

        this.context = context;

        init();
    }

    /**
     * Unlike the one-argument constructor, this one and the next do not run init, so the children,
     * the listener and the touch handling stay unset and the public view fields are null.
     */
    public TokenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * For example, a release at 150 ms cancels the timer and reports a click. A release at 300 ms
     * comes after onFinish reported touch-down at 200 ms, so it reports touch-up. CountDownTimer
     * posts to the looper of the thread that started it, here the one delivering touches, so
     * onFinish and ACTION_UP never run at the same time.
     */
    @Override
    public boolean onTouch(final View v, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();

                isTap = true;

                // After 200 ms without release, the touch is no longer a tap
                timerTap = new CountDownTimer(200L, 100L) {
                    // The 100 ms tick does no work; only onFinish matters.
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                        isTap = false;

                        // Checked each time because the weak reference can clear while the timer
                        // runs.
                        if (mTokenViewListenerWeakRef != null && mTokenViewListenerWeakRef.get() != null) {
                            mTokenViewListenerWeakRef.get().onTouchDownTokenView(v);
                        }
                    }
                }.start();


                break;

            case MotionEvent.ACTION_UP:
                if (isTap) {
                    // Cancelled so onFinish cannot later report a touch-down for a press already
                    // handled as a click.
                    timerTap.cancel();

                    if (mTokenViewListenerWeakRef != null && mTokenViewListenerWeakRef.get() != null) {
                        mTokenViewListenerWeakRef.get().onClickTokenView(this);
                    }

                } else {
                    if (mTokenViewListenerWeakRef != null && mTokenViewListenerWeakRef.get() != null) {
                        mTokenViewListenerWeakRef.get().onTouchUpTokenView(this);
                    }
                }

                break;

            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: a tap in progress reports nothing.
                if (isTap) {
                    timerTap.cancel();
                }
                break;
        }

        // Consumes every event, so this view keeps receiving the gesture. Events other than down,
        // up and cancel are ignored.
        return true;
    }


    /**
     * The cast comes first, so a context lacking TokenViewListener fails before any child is
     * built, rethrown with a readable message.
     */
    private void init() {

        try {
            mTokenViewListenerWeakRef = new WeakReference<>((TokenViewListener) context);

        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement TokenViewListener");
        }


        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(frameLayoutParams);

        setOnTouchListener(this);

        // Ajout of imageView -------------------------------------------
        imageView = new ImageView(context);
        // Children are added bottom to top: tile image, then text, then the overlay, which
        // FrameLayout draws last and so over the other two.
        addView(imageView);

        // Ajout of textView -------------------------------------------
        textView = new TextViewRubikMedium(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.grayToken));
        // The dimension is in pixels and rounded up, so 39.2 px gives a 40 px text size;
        // COMPLEX_UNIT_PX applies it with no further scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) Math.ceil(getResources().getDimension(R.dimen.font_15)));

        FrameLayout.LayoutParams frameLayoutParamsTV = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsTV.gravity = Gravity.CENTER;
        // Il va simplement y avoir une marge en bas et rien d'autre pour le textView. Le calcul de la marge a été fait pour que mon texte soit d'applomb
        frameLayoutParamsTV.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
        textView.setLayoutParams(frameLayoutParamsTV);
        addView(textView);

        // Ajout of imageViewOpacity -------------------------------------------
        imageViewOpacity = new ImageView(context);
        // Hidden at start; the opacity methods show it and place it over the tile.
        imageViewOpacity.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsIVO.gravity = Gravity.CENTER;
        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setImageResource(R.drawable.ic_token_letter_48_rack_off);
        // Half alpha lets the tile below show through the overlay drawable.
        imageViewOpacity.setAlpha(0.5f);
        addView(imageViewOpacity);

        // Applies the game layout, which also gives imageView the params that init leaves at their
        // defaults.
        setTokenViewForGame();
    }


    public Token getToken() {

        return token;
    }

    /**
     * token must not be null, since its letter is read at once. The tag holds the same object, so
     * code holding only the view can get the token back through getTag.
     */
    public void setToken(Token token) {

        this.token = token;
        setTag(token);

        textView.setText(token.getLetter());
    }

    /**
     * Game state: wrap-content frame, plain tile drawable with equal left and right margins from
     * gameHorizontalSpaceTokenViewAnswer, and centered text with the same bottom margin init uses.
     */
    public void setTokenViewForGame() {

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(frameLayoutParams);

        imageView.setImageResource(R.drawable.ic_token_letter_48);

        // Il va simplement y avoir une marge droite et gauche et rien d'autre pour le imageView.
        FrameLayout.LayoutParams frameLayoutParamsIV = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsIV.setMargins( (int)Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)), 0,
                                        (int)Math.ceil(getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)), 0);
        imageView.setLayoutParams(frameLayoutParamsIV);

        FrameLayout.LayoutParams frameLayoutParams2TV = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams2TV.gravity = Gravity.CENTER;
        // Il va simplement y avoir une marge en bas et rien d'autre pour le textView. Le calcul de la marge a été fait pour que mon texte soit d'applomb
        frameLayoutParams2TV.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
        textView.setLayoutParams(frameLayoutParams2TV);
    }

    public void setTokenViewForGoodAnswerAnimation() {

        // Good-answer layout outside the tutorial.
        setTokenViewForGoodAnswerAnimation(false);

    }

    // The tutorial uses its own text margins
    public void setTokenViewForGoodAnswerAnimation(boolean isTutorial) {

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(frameLayoutParams);

        // Rack drawable with no image margins.
        imageView.setImageResource(R.drawable.ic_token_letter_rack);

        FrameLayout.LayoutParams frameLayoutParamsIV = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsIV.setMargins(0, 0,
                0, 0);
        imageView.setLayoutParams(frameLayoutParamsIV);


        FrameLayout.LayoutParams frameLayoutParams2TV = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams2TV.gravity = Gravity.CENTER;
        // With centered gravity, FrameLayout shifts the child by the left margin minus the right
        // one and by the top margin minus the bottom one. Negative left and top margins plus a
        // bottom margin therefore move the letter left and up.
        if(!isTutorial) {
            frameLayoutParams2TV.setMargins(-(int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewForGoodAnswerMarginLeftRight)),
                    -(int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewForGoodAnswerMarginLeftRight)),
                    0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));

        }
        else {
            // The first tutorial dimension moves the letter left; the second, passed as the top
            // margin, moves it up.
            frameLayoutParams2TV.setMargins(-(int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewForGoodAnswerTutorialMarginLeft)),
                    -(int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewForGoodAnswerTutorialMarginRight)),
                    0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));

        }
        textView.setLayoutParams(frameLayoutParams2TV);
    }

    /**
     * Reload state: the image gets a fixed square size from tokenViewLetterRackSizeWithoutShadow
     * and is moved left and down by gameHorizontalSpaceTokenViewAnswer.
     * addOpacityForReloadAnimation uses the same size and offsets, so the overlay covers it.
     */
    public void setTokenViewForReloadAnimation() {

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(frameLayoutParams);


        imageView.setImageResource(R.drawable.ic_token_letter_rack);


        int width = (int) Math.ceil(getResources().getDimension(R.dimen.tokenViewLetterRackSizeWithoutShadow));
        int height = (int) Math.ceil(getResources().getDimension(R.dimen.tokenViewLetterRackSizeWithoutShadow));
        FrameLayout.LayoutParams frameLayoutParamsIV = new FrameLayout.LayoutParams(width, height);
        frameLayoutParamsIV.setMargins(-(int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)),
                (int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)),
                0, 0);
        imageView.setLayoutParams(frameLayoutParamsIV);

        FrameLayout.LayoutParams frameLayoutParams2TV = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams2TV.gravity = Gravity.CENTER;
        // Il va simplement y avoir une marge en bas et rien d'autre pour le textView. Le calcul de la marge a été fait pour que mon texte soit d'applomb
        frameLayoutParams2TV.setMargins(0, 0, 0, (int) Math.ceil(context.getResources().getDimension(R.dimen.tokenViewTextViewMarginBottom)));
        textView.setLayoutParams(frameLayoutParams2TV);
    }

    /**
     * The new params drop the centered gravity set in init, so the overlay moves to the top-left
     * corner, with no margins, before it is shown.
     */
    public void addOpacity() {


        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsIVO.setMargins(0, 0, 0, 0);
        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setVisibility(VISIBLE);
    }

    /**
     * Hides the overlay and also resets its params, again without the centered gravity.
     */
    public void removeOpacity() {


        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setVisibility(INVISIBLE);
    }

    /**
     * Tutorial position: the top-left corner, offset by the tutorial left and top margins.
     */
    public void addOpacityForTutorial() {


        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsIVO.setMargins( (int)Math.ceil(context.getResources().getDimension(R.dimen.tokenViewImageViewOpacityTutorialMarginLeft)), (int)Math.ceil(context.getResources().getDimension(R.dimen.tokenViewImageViewOpacityTutorialMarginTop)),
                                        0, 0);
        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setVisibility(VISIBLE);
    }

    /**
     * Keeps the tutorial placement while hiding instead of resetting it as removeOpacity does.
     */
    public void removeOpacityForTutorial() {


        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParamsIVO.setMargins((int)Math.ceil(context.getResources().getDimension(R.dimen.tokenViewImageViewOpacityTutorialMarginLeft)), (int)Math.ceil(context.getResources().getDimension(R.dimen.tokenViewImageViewOpacityTutorialMarginTop)),
                                        0, 0);
        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setVisibility(INVISIBLE);
    }

    /**
     * Matches the image's size and offsets from setTokenViewForReloadAnimation.
     */
    public void addOpacityForReloadAnimation() {


        int width = (int) Math.ceil(getResources().getDimension(R.dimen.tokenViewLetterRackSizeWithoutShadow));
        int height = (int) Math.ceil(getResources().getDimension(R.dimen.tokenViewLetterRackSizeWithoutShadow));
        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(width, height);
        frameLayoutParamsIVO.setMargins(-(int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)),
                (int) Math.ceil(context.getResources().getDimension(R.dimen.gameHorizontalSpaceTokenViewAnswer)),
                0, 0);


        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setVisibility(VISIBLE);
    }

    /**
     * Hides the overlay and returns it to wrap-content, dropping the fixed reload size.
     */
    public void removeOpacityForReloadAnimation() {


        FrameLayout.LayoutParams frameLayoutParamsIVO = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imageViewOpacity.setLayoutParams(frameLayoutParamsIVO);
        imageViewOpacity.setVisibility(INVISIBLE);
    }


}
