/*
 * Shows the splash layout and starts loading the game data as soon as the activity is created. It
 * keeps no state of its own, so everything that happens after the load is handled by callbacks
 * inherited from BaseActivity.
 */
package com.lanrevio.pic.the.words.activity;

import android.os.Bundle;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.callback.ShareListener;

/**
 * Launcher. Loads the game data, then BaseActivity.onFinishLoadingGameData opens MainActivity.
 */
public class SplashActivity extends BaseActivity implements ShareListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the load starts, so the splash is on screen while the load
        // runs.
        setContentView(R.layout.activity_splash);

        startLoadingGameData(false);
    }

    @Override
    public void onFacebookShareSuccess() {
    }

    @Override
    public void onTwitterShareSuccess() {
    }
}
