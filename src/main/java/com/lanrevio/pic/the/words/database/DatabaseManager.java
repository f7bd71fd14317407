/*
 * Turns the parsed game data (locales, images, levels, answers) into ContentValues rows. All of
 * them go in a single bulkInsert to the content provider's "all" path. Each row carries a TYPE_KEY
 * tag naming its kind, because the four kinds share one array. A preference records which data
 * version was inserted, and dataIsUpToDate compares it with the fixed value 3.
 */
package com.lanrevio.pic.the.words.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.model.json.AnswerJson;
import com.lanrevio.pic.the.words.model.json.DataJson;
import com.lanrevio.pic.the.words.model.json.ImageJson;
import com.lanrevio.pic.the.words.model.json.LevelJson;
import com.lanrevio.pic.the.words.model.json.LocaleJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseManager {

    /**
     * Added to every row so the rows can be told apart inside the combined array.
     */
    public static final String TYPE_KEY = "type";

    public static final int TYPE_LOCALES = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_LEVEL = 3;
    public static final int TYPE_ANSWER = 4;
    public static final int TYPE_LEVEL_PROGRESSION = 5;

    public static final String PREF_DATA_VERSION_INSERTED = "data_version_inserted";

    // json tag
    public static final String TAG_JSON_COORDINATES = "coordinates";

    /**
     * True only when the stored version is exactly 3. It is false on a fresh install, where the
     * stored value reads as 0.
     */
    public static boolean dataIsUpToDate() {
        return getVersionDataInDB() == 3;
    }

    private static int getVersionDataInDB() {
        return AppController.prefsApp.getInt(PREF_DATA_VERSION_INSERTED, 0);
    }

    /**
     * Writes only while the stored version is not 3. Once 3 is stored, later calls change nothing.
     */
    public static void setDataVersionInDB(int dataVersionInDB) {
        if (!dataIsUpToDate()) {
            AppController.editorApp.putInt(PREF_DATA_VERSION_INSERTED, dataVersionInDB).commit();
        }
    }

    /**
     * Rows go in the order locales, images, levels, answers. Returns the count reported by the
     * content resolver's bulkInsert.
     */
    public static int insertAllData(Context context, DataJson dataJson) {
        ContentValues[] contentValuesArray = concat(
                getLocalesContentValue(dataJson.getLocaleData()),
                getImageContentValue(dataJson.getImageData()),
                getLevelContentValue(dataJson.getLevelData()),
                getAnswerContentValue(dataJson.getAnswerData()));
        return context.getContentResolver().bulkInsert(Uri.parse(PAContract.BASE_CONTENT_URI + "/" + PAContract.PATH_ALL), contentValuesArray);
    }

    /**
     * Lengths 2, 3, 1 and 4 give a 10-slot array: images start at 2, levels at 5 and answers at 6.
     * A null argument throws a NullPointerException.
     */
    public static ContentValues[] concat(ContentValues[] locales, ContentValues[] images, ContentValues[] levels, ContentValues[] answers) {
        int localesLength = locales.length;
        int imagesLength = images.length;
        int levelsLength = levels.length;
        int answersLength = answers.length;
        ContentValues[] result = new ContentValues[localesLength + imagesLength + levelsLength + answersLength];
        System.arraycopy(locales, 0, result, 0, localesLength);
        System.arraycopy(images, 0, result, localesLength, imagesLength);
        System.arraycopy(levels, 0, result, localesLength + imagesLength, levelsLength);
        System.arraycopy(answers, 0, result, localesLength + imagesLength + levelsLength, answersLength);
        return result;
    }

    public static ContentValues[] getLocalesContentValue (ArrayList<LocaleJson> localeJsonList) {
        ContentValues[] contentValuesList = new ContentValues[localeJsonList.size()];
        int i = 0;
        for (LocaleJson localeJson : localeJsonList) {
            ContentValues contentValues = new ContentValues(7);
            contentValues.put(TYPE_KEY, TYPE_LOCALES);
            contentValues.put("_id", localeJson.getId());
            // An ID_BASE of 0 is stored as SQL NULL.
            contentValues.put("ID_BASE", localeJson.getIdBase() == 0 ? null : localeJson.getIdBase());
            contentValues.put("ISO", localeJson.getIso());
            contentValues.put("LANGUAGE", localeJson.getLanguage());
            contentValues.put("REGION", localeJson.getCountry());
            // POSITION is the locale's index in the JSON list, not a value from the JSON.
            contentValues.put("POSITION", i);
            contentValuesList[i++] = contentValues;
        }
        return contentValuesList;
    }

    public static ContentValues[] getImageContentValue (ArrayList<ImageJson> imageJsonList) {
        ContentValues[] contentValuesList = new ContentValues[imageJsonList.size()];
        int i = 0;
        for (ImageJson imageJson : imageJsonList) {
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(TYPE_KEY, TYPE_IMAGE);
            contentValues.put("_id", imageJson.getId());
            contentValues.put("COPYRIGHT", imageJson.getCopyright());
            contentValuesList[i++] = contentValues;
        }
        return contentValuesList;
    }

    public static ContentValues[] getLevelContentValue (ArrayList<LevelJson> levelJsonList) {
        ContentValues[] contentValuesList = new ContentValues[levelJsonList.size()];
        int i = 0;
        for (LevelJson levelJson : levelJsonList) {
            ContentValues contentValues = new ContentValues(5);
            contentValues.put(TYPE_KEY, TYPE_LEVEL);
            contentValues.put("_id", levelJson.getId());
            contentValues.put("POSITION", levelJson.getPosition());
            contentValues.put("LOCALE", levelJson.getLocale());
            contentValues.put("IMAGE", levelJson.getImage());
            contentValuesList[i++] = contentValues;
        }
        return contentValuesList;
    }

    public static ContentValues[] getAnswerContentValue (ArrayList<AnswerJson> answerJsonList) {
        ContentValues[] contentValuesList = new ContentValues[answerJsonList.size()];
        int i = 0;
        for (AnswerJson answerJson : answerJsonList) {
            ContentValues contentValues = new ContentValues(7);
            contentValues.put(TYPE_KEY, TYPE_ANSWER);
            contentValues.put("_id", answerJson.getId());
            // Like locales, POSITION is the index in the answer list, counted across all levels.
            contentValues.put("POSITION", i);
            contentValues.put("WORD", answerJson.getWord());
            contentValues.put("LEVEL", answerJson.getLevel());
            // json of CoordinatesJson list to store it in the db
            String jsonCoordinatesStr = "";
            try {
                JSONArray jsonArrayRoot = new JSONArray();
                for (int j = 0; j < answerJson.getCoordinates().size(); j++) {

                    JSONObject objCoordinates = new JSONObject();
                    objCoordinates.put("y", answerJson.getCoordinates().get(j).getY());
                    objCoordinates.put("x", answerJson.getCoordinates().get(j).getX());

                    jsonArrayRoot.put(objCoordinates);
                }
                jsonCoordinatesStr = jsonArrayRoot.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            contentValues.put("COORDINATES", jsonCoordinatesStr);
            contentValues.put("LOCALE", answerJson.getLocale());
            contentValuesList[i++] = contentValues;
        }
        return contentValuesList;
    }

}
