/*
 * Downloads the tags JSON for the current game locale and app version code through a Volley
 * request. It caches the raw response and its download time in the tags preferences.
 * downloadTagsIfNecessary allows at most one download every two hours, while downloadTags forces
 * one. Saving a response also triggers a profile selection in ProfileManager. An optional
 * listener, held weakly, hears the outcome. The static helpers read the cache and build resource
 * URLs on the same host.
 */
package com.lanrevio.pic.the.words.common.tag;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.model.json.LocaleJson;
import com.lanrevio.pic.the.words.util.AppLog;
import com.lanrevio.pic.the.words.util.AppUtils;
import com.lanrevio.pic.the.words.util.NetworkUtils;

import java.lang.ref.WeakReference;

public class TagsManager {
    private static final String PREF_TAGS = "tags";
    /**
     * Stored as Unix time in seconds. 0, or the key being absent, means never downloaded.
     */
    private static final String PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS = "datetime_last_download_tags";

    private static final long DELAY_IN_SECONDS_DOWNLOAD_TAGS = 2 * 60 * 60; // 2H
    /**
     * Per-attempt socket timeout for the Volley retry policy.
     */
    private static final int SOCKET_TIMEOUT_MS = 5 * 1000;
    public static final String TAGS_URL_FORMAT = "%s/android/%d/%s/tags.json";

    /**
     * Null when built with the no-argument constructor. Being weak, it does not keep the listener
     * alive while the request is pending, and a collected listener is silently skipped.
     */
    private WeakReference<TagsListener> mTagsListenerWeakRef;

    public TagsManager(TagsListener tagsListener) {
        mTagsListenerWeakRef = new WeakReference<>(tagsListener);
    }

    public TagsManager () {
    }

    /**
     * Does nothing when the flag is false or no game locale is set. No listener callback fires in
     * either case.
     */
    private void downloadTags (boolean canDownloadTags) {
        AppLog.d("[TAG] downloadTags canDownloadTags: " + canDownloadTags);
        // delay check
        if (canDownloadTags) {
            AppLog.d("[TAG] Download tags...");
            LocaleJson gameLocale = GameSettingsManager.getGameLocale();
            if (gameLocale != null) {
                String pathIso = gameLocale.getIso();
                // A region code becomes a sub-path: "en-US" gives "en/US", while "fr" stays "fr".
                String[] isoArray = gameLocale.getIso().split("-");
                if (isoArray.length == 2) {
                    pathIso = String.format("%s/%s", isoArray[0], isoArray[1]);
                }

                // For example, host/android/42/en/US/tags.json with version code 42.
                String urlTags = String.format(TAGS_URL_FORMAT,
                        getHost(),
                        AppController.getInstance().getVCode(),
                        pathIso);
                AppLog.d("[TAG] Url tags: " + urlTags);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, urlTags,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The body is stored as-is before the listener is told. Parsing
                                // happens later in ProfileManager.
                                TagsManager.saveTags(response);
                                if (mTagsListenerWeakRef != null && mTagsListenerWeakRef.get() != null) {
                                    mTagsListenerWeakRef.get().onSuccessTagsDownload();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.d("[TAG] error: %s", error.getLocalizedMessage());
                        if (mTagsListenerWeakRef != null && mTagsListenerWeakRef.get() != null) {
                            mTagsListenerWeakRef.get().onErrorTagsDownload();
                        }
                    }
                });

                stringRequest.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                NetworkUtils.getInstance(AppController.getInstance())
                        .addToRequestQueue(stringRequest);
            }
        }
    }

    public void downloadTags () {
        downloadTags(true);
    }

    public void downloadTagsIfNecessary () {
        AppLog.d("[TAG] Download tags if necessary");
        downloadTags(canDownloadTags());
    }

    /**
     * Stamps the download time with the cached JSON, which restarts the two-hour wait in
     * canDownloadTags. It then lets ProfileManager draw a profile if none was chosen yet.
     */
    public static void saveTags (String jsonTags) {
        AppController.editorTags.putString(PREF_TAGS, jsonTags);
        AppController.editorTags.putLong(PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS, System.currentTimeMillis()/1000);
        AppController.editorTags.commit();
        ProfileManager.selectProfileIfNecessary();
    }

    /**
     * True when nothing was ever downloaded, or two hours have passed. A download stamped at 1000
     * s allows the next one from 8200 s on.
     */
    public static boolean canDownloadTags () {
        return (AppController.prefsTags.getLong(PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS, 0) == 0
                || (AppController.prefsTags.getLong(PREF_DATETIME_IN_SECONDS_LAST_DOWNLOAD_TAGS, 0) + DELAY_IN_SECONDS_DOWNLOAD_TAGS <= System.currentTimeMillis()/1000));
    }

    public static String getTags () {
        return AppController.prefsTags.getString(PREF_TAGS, "");
    }

    /**
     * Resolves an image under the density-specific folder, for example
     * host/res/img/tags/drawable-<density>/<imageName>.
     */
    public static String getUrlImgRes (String imageName) {
        return String.format("%s/res/img/tags/drawable-%s/%s", getHost(), AppUtils.getStringDensity(), imageName);
    }

    /**
     * The bucket's address, or the system property tags.host (a replacement server) when set.
     */
    private static String getHost () {
        return System.getProperty("tags.host", String.format("https://%s.s3.amazonaws.com", AppUtils.getBucketName()));
    }
}
