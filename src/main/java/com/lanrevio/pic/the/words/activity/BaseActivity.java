/*
 * Base class for the game's screens, built on top of the foreground tracking. After game data
 * loads, it opens MainActivity at once if a profile is selected. Otherwise it downloads tags and
 * opens MainActivity on the tag result or after a 3-second timer, whichever comes first. It also
 * re-applies the game locale on every resume and manages one reusable progress dialog. It also
 * holds an interstitial ad for non-paying users, Facebook and Twitter sharing that reports success
 * back to the activity itself as ShareListener, store rating, screen size and immersive mode.
 */
package com.lanrevio.pic.the.words.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.callback.LoadingGameDataListener;
import com.lanrevio.pic.the.words.callback.ShareListener;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.common.tag.TagsListener;
import com.lanrevio.pic.the.words.common.tag.TagsManager;
import com.lanrevio.pic.the.words.dialog.CrossPromoDialog;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.model.error.AppError;
import com.lanrevio.pic.the.words.model.json.LocaleJson;
import com.lanrevio.pic.the.words.task.LoadGameDataTask;
import com.lanrevio.pic.the.words.util.AppLog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public abstract class BaseActivity extends AppTrackerActivity implements TagsListener, LoadingGameDataListener {

    /**
     * Request code for the tweet composer, matched in onActivityResult.
     */
    private final static int TWITTER_REQUEST = 1;

    private InterstitialAd mInterstitialAd;

    protected TagsManager mTagsManager;

    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;

    /**
     * Once set by a back press it stays true, and startMainActivity does nothing for the rest of
     * this activity's life.
     */
    private boolean mBackPressed;
    private CountDownTimer mCountDownTimer;
    private ProgressDialog mProgressDialog;

    /**
     * A weak reference to this activity, so callbacks that outlive it do not keep it alive;
     * checkListener tests it before use.
     */
    private WeakReference<ShareListener> mShareListenerWeakRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Every concrete subclass must implement ShareListener. Otherwise creation fails here
            // with the rethrown message.
            mShareListenerWeakRef = new WeakReference<>((ShareListener) this);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement ShareListener");
        }

        // Built before onStart, where onEnterApp may already use it.
        mTagsManager = new TagsManager(this);

        initInterstitial();
        initFacebookShare();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with deactivateApp in onPause for Facebook app-event tracking.
        AppEventsLogger.activateApp(this);
        // Re-applied on every resume, so a locale changed in game settings takes effect when the
        // user returns to this screen.
        setLocaleConfiguration();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        // A destroyed activity (a rotation, say) must not open MainActivity when the timer ends.
        cancelCountDownTimer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The timer is cancelled and the flag set, so neither the timer nor a late tag callback
        // opens MainActivity after the user backs out.
        super.onBackPressed();
        mBackPressed = true;
        cancelCountDownTimer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to the Facebook callback manager, so login and share callbacks
        // registered on it fire.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case TWITTER_REQUEST:
                // The success callback runs only when the composer returns RESULT_OK and the
                // listener reference is still alive.
                if (resultCode == RESULT_OK) {
                    if (checkListener()) {
                        mShareListenerWeakRef.get().onTwitterShareSuccess();
                    }
                }
                break;
        }
    }
    /*
    * Load Game Data Listener
    * */
    public void startLoadingGameData(boolean isLanguageChanged) {
        // This activity is passed both as context and as the listener that gets the start, error
        // and finish callbacks.
        LoadGameDataTask loadGameDataTask = new LoadGameDataTask(this, this, isLanguageChanged);
        loadGameDataTask.execute();
    }

    @Override
    public void onStartLoadingGameData() {

    }

    @Override
    public void onErrorLoadingGameData(AppError error) {
    }

    /**
     * Example: with no profile selected, tags start downloading and a 3000 ms timer starts. A tag
     * result at 1200 ms cancels the timer and opens MainActivity. If the timer wins at 3000 ms
     * instead, finish() has run, so a later tag result is stopped by isFinishing().
     */
    @Override
    public void onFinishLoadingGameData() {
        if (ProfileManager.profileIsSelected()) {
            startMainActivity();
        } else {
            AppLog.d("[TAG] start download tags");
            mTagsManager.downloadTags();

            // The 1000 ms ticks do nothing; only onFinish matters.
            mCountDownTimer = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    AppLog.d("mCountDownTimer onFinish");
                    startMainActivity();
                }
            }.start();
        }
    }

    /*
    * Locale
    * */
    public void setLocaleConfiguration() {
        // With no game locale chosen, the device configuration is left untouched.
        if (GameSettingsManager.getGameLocale() != null) {
            LocaleJson localeSelected = GameSettingsManager.getGameLocale();

            final Resources res = getResources();
            final DisplayMetrics dm = res.getDisplayMetrics();
            final Configuration conf = res.getConfiguration();

            // With a null country, only the language is used, e.g. ("fr") rather than ("fr",
            // "CA").
            if (localeSelected.getIsoCountry() != null) {
                conf.locale = new Locale(localeSelected.getIsoLanguage(), localeSelected.getIsoCountry());
            } else {
                conf.locale = new Locale(localeSelected.getIsoLanguage());
            }
            // Changes this Resources object's configuration, so strings and layouts loaded after
            // this use the chosen locale.
            res.updateConfiguration(conf, dm);
        }
    }
    /*
    * Loading View
    * */
    protected void showLoadingView(String msg, boolean cancelable) {
        // Created once and reused; the message and cancelable flag are set again on every call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setIndeterminate(true);
        }
        // A null message falls back to the wait_title string.
        String s = (msg == null) ? getResources().getString(R.string.wait_title) : msg;
        mProgressDialog.setMessage(s);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.show();
    }

    protected void showLoadingView() {
        showLoadingView(null, false);
    }

    protected void showLoadingView(String msg) {
        showLoadingView(msg, false);
    }

    protected void dismissLoadingView() {
        // Does nothing when the dialog was never created or is not showing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void startMainActivity() {
        // Once this activity is finishing, a late tag answer opens nothing more.
        if (!mBackPressed && !isFinishing()) {
            Intent intent = new Intent(BaseActivity.this, MainActivity.class);
            // CLEAR_TOP removes any activities above an existing MainActivity in the task;
            // finish() then closes this one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void cancelCountDownTimer() {
        // mCountDownTimer is null until onFinishLoadingGameData creates one; repeated cancels are
        // allowed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
    /*
    * Overriden Methodes
    * */
    @Override
    protected boolean onEnterApp() {
        boolean success = false;

        // Tags are refreshed only on a real entry into the app (count 1) and only with a profile
        // selected. The return value reports that both held.
        if (super.onEnterApp() && ProfileManager.profileIsSelected()) {
            mTagsManager.downloadTagsIfNecessary();
            success = true;
        }

        return success;
    }

    /*===========================*/
    /*===Tags Listener===*/
    /*===========================*/
    @Override
    public void onSuccessTagsDownload() {
        AppLog.d("onSuccessTagsDownload");
        // Cancelling first stops the timer's onFinish from opening MainActivity a second time.
        cancelCountDownTimer();
        startMainActivity();
    }

    @Override
    public void onErrorTagsDownload() {
        AppLog.d("onErrorTagsDownload");
        // A failed tag download also moves on to MainActivity, so the user is not stuck on this
        // screen.
        cancelCountDownTimer();
        startMainActivity();
    }

    /*===========================*/
    /*===CrossPromo===*/
    /*===========================*/
    protected void displayCrossPromo() {
        AppLog.d("displayCrossPromo");
        // Shown through the framework FragmentManager, not the support one.
        CrossPromoDialog.showCrossPromoDialog(getFragmentManager());
    }

    /*===========================*/
    /*=== Rate App ===*/
    /*===========================*/
    public void rateApp() {
        final String packageName = getPackageName();
        try {
            // The market scheme opens the Play Store app. If no activity handles it,
            // ActivityNotFoundException leads to the web listing instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /*
    * Ad Mob
    * */
    protected void initInterstitial() {
        // Paying users never get an ad object, so requestNewInterstitial and displayInterstitialAd
        // then do nothing.
        if (!InAppManager.isPaidUser() && mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
        }
    }

    protected void requestNewInterstitial() {
        if (mInterstitialAd != null) {
            // The emulator is marked as a test device for this request.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    protected void displayInterstitialAd() {
        // An ad that has not finished loading is skipped, not queued.
        if (!InAppManager.isPaidUser() && mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /*
    * Facebook
    * */
    protected void initFacebookShare() {
        // Lazy and idempotent, because shareOnFacebook calls it again before each share.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        if (mShareDialog == null) {
            mShareDialog = new ShareDialog(this);
        }
    }

    private void loginOnFacebookApp(final String link, final String title, final String description, final String ref) {
        try {
            // On login success with a token and a non-null link, the share is retried; the token
            // now exists, so the retry goes to the dialog branch. Cancel and error are ignored.
            LoginManager.getInstance().registerCallback(mCallbackManager,
                                                        new FacebookCallback<LoginResult>() {
                                                            @Override
                                                            public void onSuccess(LoginResult loginResult) {
                                                                if (loginResult.getAccessToken() != null && link != null) {
                                                                    shareOnFacebook(link, title, description, ref);
                                                                }
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                            }

                                                            @Override
                                                            public void onError(FacebookException e) {
                                                            }
                                                        });

            LoginManager.getInstance().logInWithReadPermissions(this, null);
        } catch (FacebookException e) {
            e.printStackTrace();
        }
    }

    public void shareOnFacebook(final String link, final String title, final String description, final String ref) {
        // On verifie que l'utilisateur est bien logger
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) { // Si il n'est pas logger, nous le logger à travers l'Application Facebook
            loginOnFacebookApp(link, title, description, ref);
        } else { // Si il l'est, nous verifions s'il est possible de lui demander de partager le lien, nous le lui demandons.
            ShareLinkContent shareLinkContent = new ShareLinkContent
                    .Builder()
                    .setContentUrl(Uri.parse(link))
                    .setContentTitle(title)
                    .setContentDescription(description)
                    .setRef(ref)
                    .build();

            initFacebookShare();

            // When the dialog cannot show this content, nothing is shown and no callback fires.
            if (mShareDialog.canShow(shareLinkContent)) {
                // The callback is registered again on each share; only success is passed on to the
                // listener.
                mShareDialog.registerCallback(mCallbackManager,
                                              new FacebookCallback<Sharer.Result>() {
                                                  @Override
                                                  public void onSuccess(Sharer.Result result) {
                                                      if (checkListener()) {
                                                          mShareListenerWeakRef.get().onFacebookShareSuccess();
                                                      }
                                                  }

                                                  @Override
                                                  public void onCancel() {
                                                  }

                                                  @Override
                                                  public void onError(FacebookException e) {
                                                  }
                                              });

                mShareDialog.show(shareLinkContent);
            }
        }
    }

    /*
* Twitter
* */
    public void shareOnTwitter(String link, String tweet) {
        try {
            // A link that is not a valid URL throws MalformedURLException, so the composer never
            // opens.
            TweetComposer.Builder builder = new TweetComposer.Builder(this)
                    .text(tweet)
                    .url(new URL(link));
            Intent tweetComposerIntent = builder.createIntent();
            // The result comes back to onActivityResult under TWITTER_REQUEST.
            startActivityForResult(tweetComposerIntent, TWITTER_REQUEST);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /*
    * Value Checker
    * */
    private boolean checkListener() {
        // False when the reference was never set or its activity has been collected.
        return (mShareListenerWeakRef != null && mShareListenerWeakRef.get() != null);

    }

    /*
    * Screen Value (height And Width)
    * */
    public int getScreenWidth() {
        Display display = getWindowManager().getDefaultDisplay();

        int mScreenWidth;

        // Point-based getSize exists from API 13; older devices use the deprecated getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            mScreenWidth = size.x;
        } else {
            mScreenWidth = display.getWidth();
        }

        return mScreenWidth;
    }

    public int getScreenHeight() {
        Display display = getWindowManager().getDefaultDisplay();

        int mScreenHeight;

        // Same version split as getScreenWidth, returning the height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            mScreenHeight = size.y;
        } else {
            mScreenHeight = display.getHeight();
        }

        return mScreenHeight;
    }

    /*==========================================*/
    /*==== You can Hide The System UI Here =====*/
    /*==========================================*/
    public void hideSystemUI() {
        //Hide the system Ui to fullscreen
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        // With IMMERSIVE_STICKY, a swipe shows the bars only briefly and they hide again without
        // resetting the flags.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
