package com.lanrevio.pic.the.words.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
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
import com.lanrevio.pic.the.words.dialog.EndOfGameDialog;
import com.lanrevio.pic.the.words.dialog.RateDialog;
import com.lanrevio.pic.the.words.manager.PlayerManager;
import com.lanrevio.pic.the.words.manager.RateManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.view.RecyclerViewDisabler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Game screen. It plays the end-of-level transitions, shows the rate dialog when RateManager
 * allows it, and credits bonus hints after a successful share.
 */
public class GameActivity extends InAppActivity implements View.OnClickListener,
        View.OnDragListener, LoaderManager.LoaderCallbacks<Cursor>,
        AsyncQueryListener, RecyclerViewListener, TokenViewListener, TokenAnswerListener,
        AnswerAdapterListener, TutorialDialogListener,
        NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener,
        RateDialogListener, ShareListener {

    /**
     * Static, so it is shared by every instance and readable without an activity reference. It is
     * true while a level-end transition runs and the answer list must ignore touches.
     */
    public static boolean animationInProgress = false;

    private ImageView imageViewBack;
    private ImageView imageViewReload;
    private ImageView imageViewValidate;
    private ImageView imageViewGame;
    private ImageView imageViewShareValidate;
    private TextView textViewHints;
    private FrameLayout frameLayoutHints;
    private TextView textViewCongrats;
    private TextView textViewCongratsReward;
    private LinearLayout linearLayoutReward;
    private RecyclerView recyclerViewAnswer;
    private FrameLayout frameLayoutNativeAd;

    private Level level;

    private boolean isWaitingForNewLevel = false;

    /**
     * Resting Y positions of the two congratulation labels. Their difference is how far the reward
     * label climbs after the reward phase.
     */
    private float initialYCongrats;
    private float initialYCongratsReward;

    private RecyclerViewDisabler disabler;

    /**
     * End-of-level transition when a share reward is offered. The answer list rises over 0–750 ms.
     * Image, reload, hints and back buttons leave over 750–1500 ms. The reward label drops in over
     * 1125–1875 ms. The reward row and share button fade in over 1875–2175 ms.
     */
    private void startAnimationLevelFinishedWithReward() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        // Slides the answer list up by its own height, so it ends just above its layout slot.
        ObjectAnimator objectAnimatorRecyclerViewAnswer = ObjectAnimator.ofFloat(recyclerViewAnswer, "translationY", 0, -recyclerViewAnswer.getHeight()).setDuration(750);
        objectAnimatorRecyclerViewAnswer.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorRecyclerViewAnswer);

        ObjectAnimator objectAnimatorImage = ObjectAnimator.ofFloat(imageViewGame, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorImage.setStartDelay(750);
        objectAnimatorImage.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorImage);

        ObjectAnimator objectAnimatorReload = ObjectAnimator.ofFloat(imageViewReload, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorReload.setStartDelay(750);
        objectAnimatorReload.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorReload);

        ObjectAnimator objectAnimatorHints = ObjectAnimator.ofFloat(frameLayoutHints, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorHints.setStartDelay(750);
        objectAnimatorHints.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorHints);

        // Back goes up while the other controls go down, clearing both edges of the screen.
        ObjectAnimator objectAnimatorBack = ObjectAnimator.ofFloat(imageViewBack, "translationY", 0, -this.getScreenHeight()).setDuration(750);
        objectAnimatorBack.setStartDelay(750);
        objectAnimatorBack.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorBack);

        // Starts one screen minus its own height above its slot and lands at translation 0. With a
        // 1920 px screen and a 100 px label, it starts at -1820.
        ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongratsReward, "translationY", -this.getScreenHeight() + textViewCongratsReward.getHeight(), 0).setDuration(750);
        // Starts at 1125 ms, halfway through the 750 ms exit, so the label arrives while the
        // controls are still leaving.
        objectAnimatorCongrats.setStartDelay(1125);
        objectAnimatorCongrats.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCongrats);

        ObjectAnimator objectAnimatorRewardFadeIn = ObjectAnimator.ofFloat(linearLayoutReward, "alpha", 0, 1).setDuration(300);
        objectAnimatorRewardFadeIn.setStartDelay(1875);
        animatorList.add(objectAnimatorRewardFadeIn);

        ObjectAnimator objectAnimatorShareLaterFadeIn = ObjectAnimator.ofFloat(imageViewShareValidate, "alpha", 0, 1).setDuration(300);
        objectAnimatorShareLaterFadeIn.setStartDelay(1875);
        animatorList.add(objectAnimatorShareLaterFadeIn);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Views are pre-placed here because a delayed animator does not apply its start
                // value until its delay ends. Without this, the labels and panels would flash at
                // their layout positions first.
                SoundManager.getInstance().playEvtEndOfLevel();
                textViewCongrats.setVisibility(View.INVISIBLE);
                textViewCongratsReward.setVisibility(View.VISIBLE);
                textViewCongratsReward.setY(-getScreenHeight() + textViewCongratsReward.getHeight());
                linearLayoutReward.setVisibility(View.VISIBLE);
                linearLayoutReward.setAlpha(0);
                imageViewShareValidate.setVisibility(View.VISIBLE);
                imageViewShareValidate.setAlpha(0);
                frameLayoutNativeAd.setVisibility(View.VISIBLE);
                // Parks the ad two screens down, minus its height. No animator in this set moves
                // it, so it stays off-screen until startAnimationLevelFinishedAfterReward slides
                // it up.
                frameLayoutNativeAd.setY((getScreenHeight() * 2) - frameLayoutNativeAd.getHeight());
                imageViewValidate.setVisibility(View.VISIBLE);
                imageViewValidate.setAlpha(1);
                imageViewValidate.setY((getScreenHeight() * 2) - imageViewValidate.getHeight());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Digit-count thresholds for the hint label: five or more digits use font_8, four
                // digits font_9, fewer font_10. For example, 12345 hints gives font_8.
                if (PlayerManager.getHints() > 9999) {
                    textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
                } else if (PlayerManager.getHints() > 999) {
                    textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
                } else {
                    textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
                }
                textViewHints.setText(String.valueOf(PlayerManager.getHints()));

                if (level.getNumber() % getResources().getInteger(R.integer.periodicity_interstitial) == 0) {
                    // Interstitial period reached; nothing is shown here
                }

                if (RateManager.canDisplayRateDialog(level.getNumber())) {

                    // show() throws IllegalStateException if the activity state was already saved,
                    // for example when the animation ends in the background. The dialog is then
                    // skipped and only logged.
                    try {
                        RateDialog rateDialog = RateDialog.newInstance();
                        rateDialog.show(getFragmentManager(), "dialog_rate");
                    } catch (IllegalStateException e) {
                        AppLog.d("Error showing RateDialog");
                    }

                }

                // Set only after the whole transition has finished.
                isWaitingForNewLevel = true;

                // Clears the flag and detaches the disabler so the answer list takes touches
                // again.
                animationInProgress = false;
                recyclerViewAnswer.removeOnItemTouchListener(GameActivity.this.disabler);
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

    /**
     * Second phase, run after a share reward is credited. The reward row and share button fade out
     * over 0–300 ms. From 200 ms, the reward label rises into the plain label's spot while the ad
     * and validate button slide up from their parked position.
     */
    private void startAnimationLevelFinishedAfterReward() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimatorRewardFadeOut = ObjectAnimator.ofFloat(linearLayoutReward, "alpha", 1, 0).setDuration(300);
        animatorList.add(objectAnimatorRewardFadeOut);

        ObjectAnimator objectAnimatorShareLaterFadeOut = ObjectAnimator.ofFloat(imageViewShareValidate, "alpha", 1, 0).setDuration(300);
        animatorList.add(objectAnimatorShareLaterFadeOut);

        // Moves the label up by the gap between the two labels' resting Y. With
        // initialYCongratsReward 600 and initialYCongrats 400, it moves -200 px.
        ObjectAnimator objectAnimatorCongratsTranslate = ObjectAnimator.ofFloat(textViewCongratsReward, "translationY", 0, -(initialYCongratsReward - initialYCongrats)).setDuration(750);
        objectAnimatorCongratsTranslate.setStartDelay(200);
        objectAnimatorCongratsTranslate.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCongratsTranslate);

        // Uses the same parking offset as the first phase, so the slide starts where the view was
        // left. With a 1920 px screen and a 300 px ad, it starts at 3540 and ends at 0.
        ObjectAnimator objectAnimatorCrossAd = ObjectAnimator.ofFloat(frameLayoutNativeAd, "translationY", (getScreenHeight() * 2) - frameLayoutNativeAd.getHeight(), 0).setDuration(750);
        objectAnimatorCrossAd.setStartDelay(200);
        objectAnimatorCrossAd.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCrossAd);

        ObjectAnimator objectAnimatorValidate = ObjectAnimator.ofFloat(imageViewValidate, "translationY", (getScreenHeight() * 2) - imageViewValidate.getHeight(), 0).setDuration(750);
        objectAnimatorValidate.setStartDelay(200);
        objectAnimatorValidate.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorValidate);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                linearLayoutReward.setAlpha(1);
                imageViewShareValidate.setAlpha(1);

                // Re-applies the parked position in case the views moved since the first phase, so
                // the delayed slide does not start from elsewhere.
                frameLayoutNativeAd.setY((getScreenHeight() * 2) - frameLayoutNativeAd.getHeight());
                imageViewValidate.setY((getScreenHeight() * 2) - imageViewValidate.getHeight());

                // Blocks touches on the answer list for the duration. onAnimationEnd releases
                // them.
                animationInProgress = true;
                recyclerViewAnswer.addOnItemTouchListener(GameActivity.this.disabler);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animationInProgress = false;
                recyclerViewAnswer.removeOnItemTouchListener(GameActivity.this.disabler);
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

    /**
     * End-of-level transition without a reward. It uses the same exit timing as the reward
     * variant, but shows the plain congratulation label. The ad and validate button slide in at
     * the same time as the label (1125–1875 ms) instead of waiting for a share.
     */
    private void startAnimationLevelFinishedWithoutReward() {
        ArrayList<Animator> animatorList = new ArrayList<>();

        ObjectAnimator objectAnimatorRecyclerViewAnswer = ObjectAnimator.ofFloat(recyclerViewAnswer, "translationY", recyclerViewAnswer.getY(), -recyclerViewAnswer.getHeight()).setDuration(750);
        objectAnimatorRecyclerViewAnswer.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorRecyclerViewAnswer);

        ObjectAnimator objectAnimatorImage = ObjectAnimator.ofFloat(imageViewGame, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorImage.setStartDelay(750);
        objectAnimatorImage.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorImage);

        ObjectAnimator objectAnimatorReload = ObjectAnimator.ofFloat(imageViewReload, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorReload.setStartDelay(750);
        objectAnimatorReload.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorReload);

        ObjectAnimator objectAnimatorHints = ObjectAnimator.ofFloat(frameLayoutHints, "translationY", 0, this.getScreenHeight()).setDuration(750);
        objectAnimatorHints.setStartDelay(750);
        objectAnimatorHints.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorHints);

        ObjectAnimator objectAnimatorBack = ObjectAnimator.ofFloat(imageViewBack, "translationY", 0, -this.getScreenHeight()).setDuration(750);
        objectAnimatorBack.setStartDelay(750);
        objectAnimatorBack.setInterpolator(new AccelerateInterpolator());
        animatorList.add(objectAnimatorBack);

        ObjectAnimator objectAnimatorCongrats = ObjectAnimator.ofFloat(textViewCongrats, "translationY", -this.getScreenHeight() + textViewCongrats.getHeight(), 0).setDuration(750);
        objectAnimatorCongrats.setStartDelay(1125);
        objectAnimatorCongrats.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCongrats);

        ObjectAnimator objectAnimatorCrossAd = ObjectAnimator.ofFloat(frameLayoutNativeAd, "translationY", (getScreenHeight() * 2) - frameLayoutNativeAd.getHeight(), 0).setDuration(750);
        objectAnimatorCrossAd.setStartDelay(1125);
        objectAnimatorCrossAd.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorCrossAd);

        ObjectAnimator objectAnimatorValidate = ObjectAnimator.ofFloat(imageViewValidate, "translationY", (getScreenHeight() * 2) - imageViewValidate.getHeight(), 0).setDuration(750);
        objectAnimatorValidate.setStartDelay(1125);
        objectAnimatorValidate.setInterpolator(new DecelerateInterpolator());
        animatorList.add(objectAnimatorValidate);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animatorList);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SoundManager.getInstance().playEvtEndOfLevel();
                textViewCongrats.setY(-getScreenHeight() + textViewCongrats.getHeight());
                textViewCongrats.setVisibility(View.VISIBLE);
                // Hides the reward-only views so they do not show through from a previous level.
                linearLayoutReward.setVisibility(View.INVISIBLE);
                imageViewShareValidate.setVisibility(View.INVISIBLE);
                textViewCongratsReward.setVisibility(View.INVISIBLE);
                frameLayoutNativeAd.setVisibility(View.VISIBLE);
                // Pushes the ad and validate button one screen below their current position until
                // their delayed slide begins.
                frameLayoutNativeAd.setY(getScreenHeight() + frameLayoutNativeAd.getY());
                imageViewValidate.setVisibility(View.VISIBLE);
                imageViewValidate.setAlpha(1);
                imageViewValidate.setY(getScreenHeight() + imageViewValidate.getY());
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (level.getNumber() % getResources().getInteger(R.integer.periodicity_interstitial) == 0) {
                    // Interstitial period reached; nothing is shown here
                }

                if (RateManager.canDisplayRateDialog(level.getNumber())) {
                    try {
                        RateDialog rateDialog = RateDialog.newInstance();
                        rateDialog.show(getFragmentManager(), "dialog_rate");
                    } catch (IllegalStateException e) {
                        AppLog.d("Error showing RateDialog");
                    }
                }

                isWaitingForNewLevel = true;

                animationInProgress = false;
                recyclerViewAnswer.removeOnItemTouchListener(GameActivity.this.disabler);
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

    /**
     * Records the rating and then re-reads the hint count, so the label reflects any change made
     * while recording it, before opening the store.
     */
    @Override
    public void onRateApp() {
        RateManager.setRateApp();

        // Same font thresholds as the level-end refresh: more than 9999 gives font_8, more than
        // 999 font_9.
        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        this.rateApp();
    }

    @Override
    public void onNeverRateApp() {
        RateManager.setNoWantRate();
    }

    /**
     * Shares only the app link. The remaining share fields are passed as null.
     */
    private void shareFacebook() {
        String url = AppController.getInstance().getString(R.string.share_URL);
        this.shareOnFacebook(url, null, null, null);
    }

    private void shareTwitter() {
        String url = AppController.getInstance().getString(R.string.share_URL);
        this.shareOnTwitter(url, getString(R.string.share_twitter_body));
    }

    private void showEndOfGameDialog() {
        EndOfGameDialog endOfGameDialog = EndOfGameDialog.newInstance();
        endOfGameDialog.show(this.getFragmentManager(), "dialog_end_of_game");
    }

    /**
     * Credits the bonus, refreshes the hint label with the new total, confirms with a toast, then
     * folds away the reward panel.
     */
    @Override
    public void onFacebookShareSuccess() {
        PlayerManager.creditHints(ProfileManager.getBonusRewardAmount());

        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        // Formats the bonus amount with the device locale so digits match the user's settings.
        Toast.makeText(this, String.format(Locale.getDefault(), AppController.getInstance().getString(R.string.share_fb_succeed_reward), ProfileManager.getBonusRewardAmount()), Toast.LENGTH_SHORT).show();

        this.startAnimationLevelFinishedAfterReward();
    }

    /**
     * Same flow as the Facebook reward, with the Twitter confirmation text.
     */
    @Override
    public void onTwitterShareSuccess() {
        PlayerManager.creditHints(ProfileManager.getBonusRewardAmount());

        if (PlayerManager.getHints() > 9999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_8));
        } else if (PlayerManager.getHints() > 999) {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_9));
        } else {
            textViewHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_10));
        }
        textViewHints.setText(String.valueOf(PlayerManager.getHints()));

        Toast.makeText(this, String.format(Locale.getDefault(), AppController.getInstance().getString(R.string.share_twitter_succeed_reward), ProfileManager.getBonusRewardAmount()), Toast.LENGTH_SHORT).show();

        this.startAnimationLevelFinishedAfterReward();
    }

}
