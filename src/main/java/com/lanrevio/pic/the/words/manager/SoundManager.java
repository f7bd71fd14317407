/*
 * Plays short sound effects from assets for game events through one shared SoundPool that allows a
 * single stream. Each public playEvt method pairs an event code with an asset path. playSound
 * checks the "sound" preference and GameSettingsManager, then either plays the cached sample or
 * loads the file first. Samples load on first use, and the load-complete listener plays each
 * sample once it is ready, so the first request for an event is still heard. The event codes are
 * also the keys of mSoundPoolMap, so each code must stay unique.
 */
package com.lanrevio.pic.the.words.manager;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.util.AppLog;

import java.io.IOException;
import java.util.Random;

@SuppressWarnings("deprecation")
public class SoundManager {

	public static final int EVT_OPEN_MENU = 1; // on ouvre le menu
	public static final int EVT_CLOSE_MENU = 2; // on ferme le menu
	public static final int EVT_CLICK = 3; // click bouton
	public static final int EVT_OPEN_POPUP = 4; // ouverture popup
	public static final int EVT_CLOSE_POPUP = 5; // fermeture popup
	public static final int EVT_PLAY_OR_NEXT_LEVEL = 6; // jouer le niveau ou le niveau suivant
	public static final int EVT_NEXT_LEVEL = 7; // jouer le niveau suivant
	public static final int EVT_HINT = 8; // utilisation d'une indice
	public static final int EVT_CLICK_TOKEN_VIEW_ANSWER = 9; // choisir un token
	public static final int EVT_DROP_FAILED = 10; // dépose d'un token raté
	public static final int EVT_DROP_SUCCESS_1 = 11; // dépose d'un token réussi
	public static final int EVT_DROP_SUCCESS_2 = 12; // dépose d'un token réussi
	public static final int EVT_DROP_SUCCESS_3 = 13; // dépose d'un token réussi
	public static final int EVT_GOOD_ANSWER = 14; // réponse trouvée
	public static final int EVT_GOOD_ANSWER_SCALE_TOKEN_VIEW = 15; // réponse trouvée - grossissement du token
	public static final int EVT_NEXT_ANSWER = 16; // trouver la prochaine réponse
	public static final int EVT_END_OF_LEVEL = 17; // fin de niveau
	public static final int EVT_RELOAD = 18; // recharger la réponse

	private SoundPool mSoundPool;
	/**
	 * Maps an event code to the sample id returned by load; a code that is absent reads as 0,
	 * which starts a load.
	 */
	private SparseIntArray mSoundPoolMap;
	private float mRate = 1.0f;
	private float mLeftVolume = 1.0f;
	private float mRightVolume = 1.0f;
	/**
	 * Id of the last stream started by playSound, or -1 for none; it is stopped before the next
	 * play, so only one effect sounds at a time.
	 */
	private int mStreamId = -1;

	/**
	 * Last drop-success variant picked (1 to 3), kept so getRandomSound never repeats it twice in
	 * a row; -1 before the first pick.
	 */
	private int lastIndexSound = -1;

	public static SoundManager getInstance() {
		return Holder.instance;
	}

	public SoundManager() {
		init();
	}

	/**
	 * The null check makes repeated calls keep the current pool; release nulls the pool so that
	 * this call builds a new one.
	 */
	public void init() {
		if (mSoundPool == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mSoundPool = new SoundPool.Builder().setMaxStreams(1).build();
			} else {
				// Older API levels use the deprecated constructor: one stream, on the music stream
				// type.
				mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
			}
			mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					mSoundPool.play(sampleId, mLeftVolume, mRightVolume, 1, 0, mRate);
				}
			});
			mSoundPoolMap = new SparseIntArray();
		}
	}

	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		if (mSoundPoolMap != null) {
			mSoundPoolMap.clear();
		}
		mSoundPool = null;
		// Rebuilds the pool on the shared instance right away, so the singleton stays usable after
		// release, though every sample has to load again.
		Holder.instance.init();
	}

	private void playSound(int soundID, String fileName) {
		if (AppController.prefsApp.getBoolean("sound", true)) {
			playSound(soundID, fileName, 0);
		}
	}

	private void playSound(int soundID, String fileName, int loop) {
		if (GameSettingsManager.getSoundEffectsState()) {
			int id = mSoundPoolMap.get(soundID, 0);

			if (id == 0) {
				AppLog.d("[SOUND] load sound");
				loadSound(soundID, fileName);
			} else {
				if (mStreamId != -1) {
					mSoundPool.stop(mStreamId);
				}

				mStreamId = mSoundPool.play(id, mLeftVolume, mRightVolume, 1, loop, mRate);
				AppLog.d("[SOUND] 1 - result = " + mStreamId);
				// play returns 0 when it fails, so the file is loaded again and the listener plays
				// it once the load completes.
				if (mStreamId == 0) {
					AppLog.d("[SOUND] load sound");
					loadSound(soundID, fileName);
				}
			}
		}
	}

	private void loadSound(int soundID, String fileName) {
		try {
			AssetFileDescriptor afd = AppController.getInstance().getAssets().openFd(fileName);
			// load is asynchronous; the returned id is cached at once, and the listener plays the
			// sample when loading ends.
			mSoundPoolMap.put(soundID, mSoundPool.load(afd, 1));
			// The pool keeps its own copy of the descriptor.
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void playEvtOpenMenu() {
		playSound(EVT_OPEN_MENU, "sound/evt_open_menu.ogg");
	}

	public void playEvtCloseMenu() {
		playSound(EVT_CLOSE_MENU, "sound/evt_close_menu.ogg");
	}

	public void playEvtClick() {
		playSound(EVT_CLICK, "sound/evt_click.ogg");
	}

	public void playEvtOpenPopup() {
		playSound(EVT_OPEN_POPUP, "sound/evt_open_popup.ogg");
	}

	public void playEvtClosePopup() {
		playSound(EVT_CLOSE_POPUP, "sound/evt_close_popup.ogg");
	}

	public void playEvtPlay() {
		playSound(EVT_PLAY_OR_NEXT_LEVEL, "sound/evt_play_or_next_level.ogg");
	}

	public void playEvtNextLevel() {
		playSound(EVT_NEXT_LEVEL, "sound/evt_play_or_next_level.ogg");
	}

	public void playEvtHint() {
		playSound(EVT_HINT, "sound/evt_hint.ogg");
	}

	public void playEvtClickTokenViewAnswer() {
		playSound(EVT_CLICK_TOKEN_VIEW_ANSWER, "sound/evt_click_token_view_answer.ogg");
	}

	public void playEvtDropFailed() {
		playSound(EVT_DROP_FAILED, "sound/evt_drop_failed.ogg");
	}

	public void playEvtGoodAnswerScaleTokenView() {
		playSound(EVT_GOOD_ANSWER_SCALE_TOKEN_VIEW, "sound/evt_good_answer_scale_token_view.ogg");
	}

	public void playEvtGoodAnswer() {
		playSound(EVT_GOOD_ANSWER, "sound/evt_good_answer.ogg");
	}

	public void playEvtNextAnswer() {
		playSound(EVT_NEXT_ANSWER, "sound/evt_next_answer.ogg");
	}

	public void playEvtEndOfLevel() {
		playSound(EVT_END_OF_LEVEL, "sound/evt_end_of_level.ogg");
	}

	public void playEvtReload() {
		playSound(EVT_RELOAD, "sound/evt_reload.ogg");
	}

	public void playEvtDropSuccess() {
		int indexSound = getRandomSound();

		switch (indexSound) {
		case 1:
			playSound(EVT_DROP_SUCCESS_1, "sound/evt_drop_success_1.ogg");
			break;
		case 2:
			playSound(EVT_DROP_SUCCESS_2, "sound/evt_drop_success_2.ogg");
			break;
		case 3:
			playSound(EVT_DROP_SUCCESS_3, "sound/evt_drop_success_3.ogg");
			break;
		}
	}

	private int getRandomSound() {
		// Example: if the last pick was 2 and 2 is drawn again, the method recurses until it draws
		// 1 or 3, and that value becomes the new last pick.
		int indexSound = new Random().nextInt(3) + 1;
		if (indexSound != lastIndexSound) {
			lastIndexSound = indexSound;
		} else {
			indexSound = getRandomSound();
		}
		return indexSound;
	}

	private static class Holder {
		private static final SoundManager instance = new SoundManager();
	}

}
