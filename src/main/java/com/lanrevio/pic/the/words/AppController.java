/*
 * Sets up process-wide state when the app process starts. It keeps a static reference to itself,
 * loads secondary dex files before onCreate, and registers a screen-unlock receiver. It then reads
 * the version code, starts Fabric with Crashlytics and Twitter, starts the Facebook SDK, and opens
 * three private SharedPreferences files. Each file gets one shared editor, and all of these are
 * exposed as public static fields. Other code reads these fields directly, so they stay null until
 * onCreate has run.
 */
package com.lanrevio.pic.the.words;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.lanrevio.pic.the.words.receiver.ScreenBroadcastReceiver;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

public class AppController extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null for any caller that runs before the Application
     * is created.
     */
    private static AppController mInstance = null;

    private static final String APP_PREFS_FILE = "appPrefs";
    private static final String PLAYER_PREFS_FILE = "playerPrefs";
    private static final String TAGS_PREFS_FILE = "tagsPrefs";

    /**
     * One editor per file is created and shared by every caller. Edits made through it by one
     * caller are applied by whichever caller next commits or applies it.
     */
    public static SharedPreferences prefsApp = null;
    public static SharedPreferences.Editor editorApp = null;

    public static SharedPreferences prefsPlayer = null;
    public static SharedPreferences.Editor editorPlayer = null;

    public static SharedPreferences prefsTags = null;
    public static SharedPreferences.Editor editorTags = null;


    /**
     * Stays 0 when the package lookup fails.
     */
    private int mVCode;


    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the create*PrefObj calls, because they reach the context through
        // getInstance().
        mInstance = this;

        // From Android 8 a manifest receiver no longer gets the implicit USER_PRESENT broadcast,
        // so the screen unlock is listened to here, for the whole process.
        registerReceiver(new ScreenBroadcastReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));

        // The steps run in this order, so the preference fields are still null while Fabric and
        // Facebook initialise.
        initPackageInfo();
        initFabric();
        initFacebook();
        createAppPrefObj();
        createPlayerPrefObj();
        createTagsPrefObj();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so classes in secondary dex files can be loaded by everything
        // onCreate starts.
        MultiDex.install(this);
    }

    private void initPackageInfo() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The version code of this app's own installed package, read with no extra flags.
            mVCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The error is only logged, and getVCode then returns 0.
            e.printStackTrace();
        }
    }

    private void initFabric() {
        // The key and secret come from string resources, not from code.
        TwitterAuthConfig authConfig = new TwitterAuthConfig(getResources().getString(R.string.twitter_key),
                                                             getResources().getString(R.string.twitter_secret));
        // Crashlytics and the Twitter kit are registered in one Fabric call with the same auth
        // config.
        Fabric.with(this, new Crashlytics(), new Twitter(authConfig));
    }

    private void initFacebook() {
        // The SDK is started before the application name is set on it.
        FacebookSdk.sdkInitialize(this);
        FacebookSdk.setApplicationName(getString(R.string.app_name));
    }

    /*
    * GETTER
    * */
    public int getVCode() {
        return mVCode;
    }

    /**
     * Instancies un nouveau SharedPreferences et son editor pour la gestion des preferences de l'application.
     */
    private void createAppPrefObj() {
        // The null checks mean an existing instance in the static field is kept rather than
        // replaced.
        if (prefsApp == null) {
            // getInstance() is this object here, because onCreate set mInstance before calling
            // these methods.
            prefsApp = getInstance().getSharedPreferences(APP_PREFS_FILE, Context.MODE_PRIVATE);
        }
        if (editorApp == null) {
            // The editor is bound to prefsApp, so writes go to the "appPrefs" file.
            editorApp = prefsApp.edit();
        }
    }

    /**
     * Instancies un nouveau SharedPreferences et son editor pour la gestion des preferences du joueur.
     */
    private void createPlayerPrefObj() {
        if (prefsPlayer == null) {
            // Same pattern as createAppPrefObj, for the "playerPrefs" file.
            prefsPlayer = getInstance().getSharedPreferences(PLAYER_PREFS_FILE, Context.MODE_PRIVATE);
        }
        if (editorPlayer == null) {
            editorPlayer = prefsPlayer.edit();
        }
    }

    /**
     * Instancies un nouveau SharedPreferences et son editor pour la gestion des preferences des tags.
     */
    private void createTagsPrefObj() {
        if (prefsTags == null) {
            // Same pattern as createAppPrefObj, for the "tagsPrefs" file.
            prefsTags = getInstance().getSharedPreferences(TAGS_PREFS_FILE, Context.MODE_PRIVATE);
        }
        if (editorTags == null) {
            editorTags = prefsTags.edit();
        }
    }
}
