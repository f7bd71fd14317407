package com.lanrevio.pic.the.words.task;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lanrevio.pic.the.words.callback.LoadingGameDataListener;
import com.lanrevio.pic.the.words.database.DatabaseManager;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.model.error.AppError;
import com.lanrevio.pic.the.words.model.error.ContextLost;
import com.lanrevio.pic.the.words.model.error.DataFileNotOpen;
import com.lanrevio.pic.the.words.model.error.InsertDataError;
import com.lanrevio.pic.the.words.model.error.NoLocaleSelected;
import com.lanrevio.pic.the.words.model.json.DataJson;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.util.DebugUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.ref.WeakReference;

/**
 * Loads game data from the JSON assets into the database on a worker thread. It returns null on
 * success or an AppError. An error also leaves the stored data version unchanged.
 */
public class LoadGameDataTask extends AsyncTask<Void, Void, AppError>
{
    /**
     * Holds the locale list and is read first, because the selected locale comes from it.
     */
    public static final String DATA_COMMON_PATH = "data/common.json";
    /**
     * Per-locale file where %d takes a locale id, so id 12 opens "data/data_12.json".
     */
    protected static final String DATA_PATH = "data/data_%d.json";

    private WeakReference<LoadingGameDataListener> mLoadingGameDataCallbackWeakRef;
    private WeakReference<Context> mContextWeakRef;
    private boolean isLanguageChanged;

    /**
     * Instantiates a new load data task
     *
     * @param loadingGameDataCallback loading data callback's listener
     * @param context                 the context
     * @param languageHasChange       true if the locale changed, false otherwise
     */
    public LoadGameDataTask(LoadingGameDataListener loadingGameDataCallback, Context context, boolean languageHasChange)
    {
        mLoadingGameDataCallbackWeakRef = new WeakReference<>(loadingGameDataCallback);
        mContextWeakRef = new WeakReference<>(context);
        isLanguageChanged = languageHasChange;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // Call the listener at the start of the task
        if (checkListener())
        {
            // onPreExecute runs on the main thread before the background work starts.
            mLoadingGameDataCallbackWeakRef.get().onStartLoadingGameData();
        }
    }

    @Override
    protected AppError doInBackground(Void... params)
    {
        // Stays null when the data is current and the locale is unchanged. onPostExecute treats
        // that as success.
        AppError appError = null;
        // Reload only if the data is outdated or the locale has changed
        if (!DatabaseManager.dataIsUpToDate() || isLanguageChanged)
        {
            // Check if the context is still alive
            if (mContextWeakRef != null && mContextWeakRef.get() != null)
            {
                // Get the context
                Context context = mContextWeakRef.get();

                // Read the data file
                AssetManager assetManager = context.getAssets();
                InputStream dataInputStream;
                Reader reader;

                // Try to open the common data file
                try
                {
                    // Opened before dropAllData, so a missing asset returns early without erasing
                    // existing data.
                    dataInputStream = assetManager.open(DATA_COMMON_PATH);
                    reader = new InputStreamReader(dataInputStream);
                }
                catch (IOException exception)
                {
                    exception.printStackTrace();
                    String errorStr = String.format("Can't open the data file (path: %s)", DATA_COMMON_PATH);
                    return new DataFileNotOpen(errorStr);
                }

                // If the locale changed, delete all old data
                if (isLanguageChanged)
                {
                    // Delete all old data
                    dropAllData(context);
                }

                // Generate the Json data object
                Gson gson = new Gson();
                // The common file is parsed in one pass. Its level and answer lists are then
                // extended with locale data below.
                DataJson dataJson = gson.fromJson(reader, DataJson.class);

                // Generate the default locale bundle
                GameSettingsManager.setDefaultGameLocale(dataJson.getLocaleData());

                // Get the locale Id
                int localeIdSelected = GameSettingsManager.getIdGameLocale();

                AppLog.d("localeIdSelected: " + localeIdSelected);

                // If no locale is selected, return an error
                if (localeIdSelected == GameSettingsManager.INVALID_LOCALE_ID)
                {
                    appError = new NoLocaleSelected();
                }
                else
                {
                    // Get the base locale Id
                    int baseLocaleIdSelected = GameSettingsManager.getBaseIdGameLocale();

                    // Init a boolean for error check
                    boolean isError = false;

                    // Read the base locale file
                    try
                    {
                        // Read the base locale file
                        AppLog.d("Read file data with base locale: " + baseLocaleIdSelected);
                        // The base locale file is read first, so its levels and answers come
                        // before the locale's own entries in the merged lists.
                        dataInputStream = assetManager.open(String.format(DATA_PATH, baseLocaleIdSelected));
                        reader = new InputStreamReader(dataInputStream);
                    }
                    catch (IOException exception)
                    {
                        exception.printStackTrace();
                        // A missing base file is not reported as an error, and loading continues
                        // with the locale file.
                        isError = true;
                    }

                    if (!isError)
                    {
                        // Generate the parent data object
                        DataJson dataJsonParentLocale = gson.fromJson(reader, DataJson.class);
                        // Empty lists are skipped, and every merged entry is tagged with the base
                        // locale id.
                        if (dataJsonParentLocale.getLevelData().size() > 0)
                        {
                            dataJson.addLevelData(dataJsonParentLocale.getLevelData(), baseLocaleIdSelected);
                        }
                        if (dataJsonParentLocale.getAnswerData().size() > 0)
                        {
                            dataJson.addAnswerData(dataJsonParentLocale.getAnswerData(), baseLocaleIdSelected);
                        }
                    }

                    // Read the locale file
                    try
                    {
                        // Read the locale file
                        AppLog.d("Read file data with locale: " + localeIdSelected);
                        dataInputStream = assetManager.open(String.format(DATA_PATH, localeIdSelected));
                        reader = new InputStreamReader(dataInputStream);
                    }
                    catch (IOException exception)
                    {
                        exception.printStackTrace();
                    }

                    // Generate the data object
                    DataJson dataJsonLocale = gson.fromJson(reader, DataJson.class);
                    // Gson returns null for empty input, which leaves the merged data as it is.
                    if (dataJsonLocale != null)
                    {
                        if (dataJsonLocale.getLevelData().size() > 0)
                        {
                            dataJson.addLevelData(dataJsonLocale.getLevelData(), localeIdSelected);
                        }
                        if (dataJsonLocale.getAnswerData().size() > 0)
                        {
                            dataJson.addAnswerData(dataJsonLocale.getAnswerData(), localeIdSelected);
                        }
                    }

                    try
                    {
                        // Any exception from the insert becomes InsertDataError, which also keeps
                        // the stored data version from being updated.
                        insertAllData(context, dataJson);

                    }
                    catch (Exception exception)
                    {
                        exception.printStackTrace();
                        appError = new InsertDataError();
                    }
                }
            }
            else
            {
                // Return an error if the context is lost
                appError = new ContextLost();
            }
        }
        return appError;
    }

    @Override
    protected void onPostExecute(AppError appError)
    {
        super.onPostExecute(appError);

        // Export the database for debugging
        DebugUtils.exportDatabase("ptwDatabase.db");

        // Update data version if no error
        if (appError == null)
        {
            // Written whenever no error occurred, including runs where nothing needed reloading.
            DatabaseManager.setDataVersionInDB(3);
        }

        // Notify the listener at the end of the task
        if (checkListener())
        {
            if (appError != null)
            {
                // The listener is notified only if it is still reachable. The version update above
                // happens either way.
                mLoadingGameDataCallbackWeakRef.get().onErrorLoadingGameData(appError);
            }
            else
            {
                mLoadingGameDataCallbackWeakRef.get().onFinishLoadingGameData();
            }
        }
    }

    /**
     * Inserts everything, then empties the lists to release the parsed data. The lists are cleared
     * only if the insert did not throw.
     */
    private void insertAllData(Context context, DataJson dataJson)
    {
        // Insert all data
        DatabaseManager.insertAllData(context, dataJson);

        // Clear all locale data after inserting them in the database
        dataJson.clearLocaleData();
        dataJson.clearImageData();
        dataJson.clearLevelData();
        dataJson.clearAnswerData();
    }

    /**
     * Drop all data
     */
    private void dropAllData(Context context)
    {
        // Called after the common file opened but before it is parsed, so the new data goes into
        // an emptied store.
        context.getContentResolver().delete(Uri.parse(PAContract.BASE_CONTENT_URI + "/all"), null, null);
    }

    /**
     * Check if listener is still available
     *
     * @return true if the listener isn't null and the object inside the listener isn't null, false otherwise
     */
    private boolean checkListener()
    {
        return mLoadingGameDataCallbackWeakRef != null && mLoadingGameDataCallbackWeakRef.get() != null;
    }
}
