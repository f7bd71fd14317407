package com.lanrevio.pic.the.words.activity;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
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
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.model.Answer;
import com.lanrevio.pic.the.words.model.Level;
import com.lanrevio.pic.the.words.model.Token;
import com.lanrevio.pic.the.words.util.Blur;
import com.lanrevio.pic.the.words.view.TokenView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game screen. It loads a level's answers and saved progress through four cursor loaders, builds
 * the letter tokens, and moves to the next level or to the end-of-game dialog when no unplayed
 * level is left.
 */
public class GameActivity extends InAppActivity implements View.OnClickListener, View.OnDragListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        AsyncQueryListener, RecyclerViewListener, TokenViewListener, TokenAnswerListener, AnswerAdapterListener,
        TutorialDialogListener, NoMoreHintDialogListener, EndOfGameDialogListener, ConsumeInAppListener, RateDialogListener,
        ShareListener {

    private RecyclerView.Adapter answerAdapter;
    private ArrayList<Token> arrayListToken;
    private ArrayList<Token> arrayListTokenUsed;
    private ArrayList<TokenView> arrayListTokenView;
    /**
     * One slot per letter of the answer in play. Slots stay null until a token view is placed, so
     * addTokenViewSelected can fill them by position.
     */
    private ArrayList<TokenView> arrayListTokenViewSelected;
    private ImageView imageViewBackground;
    private ImageView imageViewGame;
    private Level level;
    /**
     * Cleared as soon as a next-level row arrives in loader 3.
     */
    private boolean isWaitingForNewLevel = false;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;

        switch (id) {
            case 1:
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/answers"),
                        null,
                        String.format(
                                "%s = ?",
                                "LEVEL"),
                        new String[]{String.valueOf(level.getId())},
                        String.format(
                                "%s",
                                "POSITION"));

                break;

            // The join between LVLP and LVL is written into the selection. LIMIT is appended to
            // the sort order because CursorLoader has no separate limit argument.
            case 2:

                // Return one row for game progression
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/levels_progression"),
                        null,
                        String.format(
                                "%s.%s = ? AND %s.%s = %s.%s AND (%s = ? OR %s = ?)",
                                "LVLP",
                                "FOUND",
                                "LVLP",
                                "ID_LEVEL",
                                "LVL",
                                "_id",
                                "ID_LOCALE",
                                "ID_LOCALE"),
                        new String[]{String.valueOf(0),
                                String.valueOf(GameSettingsManager.getBaseIdGameLocale()),
                                String.valueOf(GameSettingsManager.getIdGameLocale())},
                        String.format(
                                "%s.%s LIMIT 1",
                                "LVL",
                                "POSITION"));
                break;

            // A level counts as unplayed when no LEVEL_PROGRESSION row points at it. Levels of
            // both the base locale and the current locale qualify, taken in POSITION order.
            case 3:
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/levels"),
                        null,
                        String.format(
                                "NOT EXISTS (SELECT 1 FROM %s WHERE %s = %s) AND (%s = ? OR %s = ?)",
                                "LEVEL_PROGRESSION",
                                "_id",
                                "ID_LEVEL",
                                "LOCALE",
                                "LOCALE"),
                        new String[]{String.valueOf(GameSettingsManager.getBaseIdGameLocale()),
                                String.valueOf(GameSettingsManager.getIdGameLocale())},
                        String.format(
                                "%s LIMIT 1",
                                "POSITION"));
                break;

            // Unlike loaders 2 and 3, this one matches only the current game locale, not the base
            // locale.
            case 4:
                loader = new CursorLoader(this,
                        Uri.parse(PAContract.BASE_CONTENT_URI + "/answers_back_up"),
                        null,
                        String.format(
                                "%s = ? AND %s = ? AND %s = ?",
                                "LEVEL",
                                "LOCALE",
                                "FOUND"),
                        new String[]{String.valueOf(level.getId()),
                                String.valueOf(GameSettingsManager.getIdGameLocale()),
                                String.valueOf(0)},
                        String.format(
                                "%s",
                                "POSITION"));
                break;

            default:
                throw new UnsupportedOperationException(String.format(Locale.getDefault(), "Unknown loader id: %d", id));
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            switch (loader.getId()) {
                case 1:

                    // The cursor is walked from its last row, so index 0 is the highest POSITION.
                    // The answer position is count - index - 1. With 3 rows, index 0 gets position
                    // 2 and index 2 gets position 0.
                    if (data.moveToLast()) {

                        int index = 0,
                                indexToken = 0;
                        arrayListToken = new ArrayList<>();

                        do {

                            Answer answer = new Answer(
                                    data.getInt(data.getColumnIndex("_id")),
                                    data.getString(data.getColumnIndex("WORD")),
                                    data.getInt(data.getColumnIndex("LEVEL")),
                                    (data.getCount() - index) - 1,
                                    data.getInt(data.getColumnIndex("LOCALE")));

                            // Only the answer from the first row in POSITION order starts as
                            // NORMAL. Every other answer starts as HIDE.
                            if (index != data.getCount() - 1) {
                                answer.setState(Answer.State.HIDE);
                            } else {
                                answer.setState(Answer.State.NORMAL);
                            }

                            // getAnswers().get(index) below refers to this answer only if level
                            // had no answers when the walk began.
                            level.addAnswer(answer);

                            try {
                                JSONArray jsonArrayRoot = new JSONArray(data.getString(data.getColumnIndex("COORDINATES")));

                                for (int i = 0; i < jsonArrayRoot.length(); i++) {
                                    // Letter i of WORD goes with coordinate i. COORDINATES must
                                    // not hold more entries than WORD has characters, because
                                    // charAt would throw an exception that is not caught here.
                                    JSONObject jsonObjectCoordinates = (JSONObject) jsonArrayRoot.get(i);

                                    Token token = new Token(
                                            indexToken,
                                            String.valueOf(data.getString(data.getColumnIndex("WORD")).charAt(i)),
                                            jsonObjectCoordinates.getInt("x"),
                                            jsonObjectCoordinates.getInt("y"));

                                    arrayListToken.add(token);
                                    level.getAnswers().get(index).addToken(token);
                                    indexToken++;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            index++;
                        } while (data.moveToPrevious());
                        // Token ids were given in backward row order, and reversing flips both
                        // word order and letter order. Example: rows "AB" then "CD" are read as C0
                        // D1 A2 B3, and after the reverse the list is B3 A2 D1 C0.
                        Collections.reverse(arrayListToken);
                        addLetters();
                    }
                    break;

                case 2:

                    if (data.moveToFirst()) {
                        try {
                            // Each stored JSON string has one wrapper character at each end, and
                            // substring drops them. Escaped double quotes become single quotes,
                            // which org.json still accepts as string delimiters. A null column
                            // throws here.
                            String mAnswerStateStr = data.getString(data.getColumnIndex("ANSWER_STATE"));
                            mAnswerStateStr = mAnswerStateStr.replace("\\\"", "'");
                            JSONObject jsonObjectRootAnswer = new JSONObject(mAnswerStateStr.substring(1, mAnswerStateStr.length() - 1));
                            JSONArray jsonArrayAnswerState = jsonObjectRootAnswer.getJSONArray("answer");

                            String mTokenIdStr = data.getString(data.getColumnIndex("TOKEN_ID_PROGRESSION"));
                            mTokenIdStr = mTokenIdStr.replace("\\\"", "'");
                            JSONObject jsonObjectRootTokenId = new JSONObject(mTokenIdStr.substring(1, mTokenIdStr.length() - 1));
                            String mTokenStateStr = data.getString(data.getColumnIndex("TOKEN_STATE"));
                            mTokenStateStr = mTokenStateStr.replace("\\\"", "'");
                            JSONObject jsonObjectRootTokenState = new JSONObject(mTokenStateStr.substring(1, mTokenStateStr.length() - 1));

                            // Restores at most as many answers as both the saved array and the
                            // level hold.
                            for (int i = 0; i < jsonArrayAnswerState.length() && level.getAnswers().size() > i; i++) {

                                level.getAnswers().get(i).setState(Answer.State.valueOf((String) jsonArrayAnswerState.get(i)));

                                if (level.getAnswers().get(i).getState() == Answer.State.NORMAL) {
                                    // The list is sized from getAnswerToFound(), but it is filled
                                    // up to the length of answer i.
                                    arrayListTokenViewSelected = new ArrayList<>(getAnswerToFound().getLength());
                                    for (int z = 0; z < level.getAnswers().get(i).getLength(); z++) {
                                        arrayListTokenViewSelected.add(null);
                                    }
                                }

                                // Token ids and token states are stored per answer, keyed by the
                                // answer's word.
                                JSONArray jsonArrayTokenId = jsonObjectRootTokenId.getJSONArray(level.getAnswers().get(i).getWord());
                                JSONArray jsonArrayTokenState = jsonObjectRootTokenState.getJSONArray(level.getAnswers().get(i).getWord());

                                for (int j = 0; j < jsonArrayTokenId.length() && level.getAnswers().size() > i && level.getAnswers().get(i).getTokens().size() > j &&
                                        jsonArrayTokenState.length() > j; j++) {

                                    level.getAnswers().get(i).getTokens().get(j).setStateAnswer(Token.StateAnswer.valueOf((String) jsonArrayTokenState.get(j)));

                                    // -1 marks an empty letter slot. Any other value is an index
                                    // into arrayListTokenView, so that list must be in token-id
                                    // order.
                                    if ((int) jsonArrayTokenId.get(j) != -1) {
                                        Token token = (Token) arrayListTokenView.get(((int) jsonArrayTokenId.get(j))).getTag();
                                        arrayListTokenUsed.add(token);
                                        level.getAnswers().get(i).addTokenAnswer(j, token);

                                        // A placed token's view is hidden from the pool unless its
                                        // answer state is INVISIBLE.
                                        if (level.getAnswers().get(i).getTokens().get(j).getStateAnswer() != Token.StateAnswer.INVISIBLE)
                                            arrayListTokenView.get(((int) jsonArrayTokenId.get(j))).setVisibility(View.INVISIBLE);

                                        if (level.getAnswers().get(i).getState() == Answer.State.NORMAL)
                                            addTokenViewSelected(j, arrayListTokenView.get((int) jsonArrayTokenId.get(j)));
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Runs even if parsing failed part-way, so whatever was restored is still
                        // shown.
                        answerAdapter.notifyDataSetChanged();
                        startAnimationShowLevelNumber();
                    }
                    break;

                case 3:

                    if (level.getNumber() % getResources().getInteger(R.integer.periodicity_interstitial) == 0) {
                    }

                    if (data.moveToFirst()) {
                        isWaitingForNewLevel = false;
                        level.clearAnswers();
                        answerAdapter.notifyDataSetChanged();

                        // The level number goes up by one for each level loaded here, not by
                        // POSITION.
                        level.setNumber(level.getNumber() + 1);
                        level.setId(data.getInt(data.getColumnIndex("_id")));
                        level.setPosition(data.getInt(data.getColumnIndex("POSITION")));
                        level.setIdLocale(data.getInt(data.getColumnIndex("LOCALE")));
                        level.setImage(data.getInt(data.getColumnIndex("IMAGE")));

                        // getIdentifier returns 0 when no drawable named l_<image> exists.
                        int imageResourceId = getResources().getIdentifier(String.format(Locale.getDefault(), "l_%d", level.getImage()), "drawable",
                                getPackageName());

                        imageViewGame.setVisibility(View.INVISIBLE);
                        imageViewGame.setY(0);
                        imageViewGame.setImageResource(imageResourceId);
                        // The image is hidden while its resource changes, then placed one screen
                        // height down before it is made visible again.
                        imageViewGame.setY(getScreenHeight());
                        imageViewGame.setVisibility(View.VISIBLE);

                        BitmapFactory.Options optionsBlurred = new BitmapFactory.Options();
                        // Decodes at 1/8 of the width and height, so 1/64 of the pixels. For
                        // example, 800x800 becomes 100x100, which keeps the blur cheap.
                        optionsBlurred.inSampleSize = 8;
                        Bitmap bitmapDownscaled = BitmapFactory.decodeResource(getResources(), imageResourceId, optionsBlurred);
                        Bitmap bitmapBlurred = Blur.fastblur(this, bitmapDownscaled, 4);

                        //noinspection RedundantCast
                        ObjectAnimator.ofFloat(imageViewBackground, "alpha", 1f, 0f).setDuration((long) 350).start();
                        ((BitmapDrawable) imageViewBackground.getDrawable()).getBitmap().recycle();
                        imageViewBackground.setImageBitmap(bitmapBlurred);

                        //noinspection RedundantCast
                        ObjectAnimator.ofFloat(imageViewBackground, "alpha", 0f, 1f).setDuration((long) 350).start();
                        createProgression();
                    } else {
                        // Posting defers the dialog to a later turn of the message loop, so it is
                        // not shown from inside the loader callback.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showEndOfGameDialog();
                            }
                        });
                    }
                    break;

                case 4:
                    // Rows are read from the last one backwards
                    if (data.moveToLast()) {
                        int index = 0,
                                indexToken = 0;
                        arrayListToken = new ArrayList<>();

                        do {

                            Answer answer = new Answer(
                                    data.getInt(data.getColumnIndex("_id")),
                                    data.getString(data.getColumnIndex("WORD")),
                                    data.getInt(data.getColumnIndex("LEVEL")),
                                    (data.getCount() - index) - 1,
                                    data.getInt(data.getColumnIndex("LOCALE")));

                            if (index != data.getCount() - 1) {
                                answer.setState(Answer.State.HIDE);
                            } else {
                                answer.setState(Answer.State.NORMAL);
                            }

                            level.addAnswer(answer);

                            try {
                                JSONArray jsonArrayRoot = new JSONArray(data.getString(data.getColumnIndex("COORDINATES")));

                                for (int i = 0; i < jsonArrayRoot.length(); i++) {
                                    JSONObject jsonObjectCoordinates = (JSONObject) jsonArrayRoot.get(i);

                                    Token token = new Token(
                                            indexToken,
                                            String.valueOf(data.getString(data.getColumnIndex("WORD")).charAt(i)),
                                            jsonObjectCoordinates.getInt("x"),
                                            jsonObjectCoordinates.getInt("y"));

                                    arrayListToken.add(token);
                                    level.getAnswers().get(index).addToken(token);
                                    indexToken++;
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            index++;
                        } while (data.moveToPrevious());
                        Collections.reverse(arrayListToken);
                        addLetters();
                    } else {
                        // With no backed-up answers, the answers are loaded from the level itself.
                        getAnswersFromLevel();
                    }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        // Acts only on update token 2 when exactly one row changed. The cookie must then be a
        // non-null Boolean, because the cast unboxes it.
        if (token == 2 && result == 1) {
            boolean answerIsFound = (boolean) cookie;

            if (answerIsFound) {
                levelFinished();
            }
        }
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        // Insert token 1 is the one that ends the congratulation animation.
        if (token == 1) {
            startAnimationDismissCongrats();
        }
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {

    }

    private enum StateForSmoothScrolling {
        NONE, ANIMATION_START_LEVEL, GOOD_ANSWER_INIT, GOOD_ANSWER_FADE_OUT_FINISHED, WRONG_ANSWER, HINT, RELOAD, RELOAD_ANSWER_FOUND
    }

}
