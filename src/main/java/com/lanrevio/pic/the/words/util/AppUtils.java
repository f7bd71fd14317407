/*
 * Static helpers for screen density bucket names, reflective resource id lookup on the generated R
 * classes, dp to pixel conversion, this package's version details and whether another package is
 * installed. The methods without a Context argument read the application object from
 * AppController.getInstance(), so that instance must exist when they are called. Lookup failures
 * they catch become fallback values (-1, 0, an empty string or false) instead of exceptions.
 */
package com.lanrevio.pic.the.words.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;

import java.lang.reflect.Field;

public class AppUtils {

    /**
     * The smooth scroller built in LayoutManagerCustom declares its own constant with the same 50
     * ms per inch.
     */
    public final static float MILLISECONDS_PER_INCH = 50f;

    /**
     * Picks a bucket by lower bounds checked from the highest down: 3.0 or more gives xxhdpi,
     * 2.625 gives xhdpi, and anything under 1.5, including 0.75, stays mdpi.
     */
    public static String getStringDensity() {
        float density = AppController.getInstance().getResources().getDisplayMetrics().density;

        String stringDensity = "mdpi";

        if (density >= 3.0f) {
            stringDensity = "xxhdpi";
        } else if (density >= 2.0f) {
            stringDensity = "xhdpi";
        } else if (density >= 1.5f) {
            stringDensity = "hdpi";
        }
        return stringDensity;
    }

    public static String getBucketName() {
        return "pic-the-words";
    }

    /**
     * Reads the public static int field of R.id whose name matches the argument exactly; an
     * unknown name is logged and -1 is returned.
     */
    public static int getIdResourceIdentifier(String nameOfResourceIdentifier) {

        try {
            final Class<R.id> idClass = R.id.class;
            final Field field = idClass.getField(nameOfResourceIdentifier);

            return field.getInt(null);

        } catch (NoSuchFieldException e) {
            AppLog.e("Failure to get id identifier: " + e);
        } catch (IllegalAccessException e) {
            AppLog.e("Failure to get id identifier: " + e);
        }

        return -1;
    }

    /**
     * Same reflective lookup against R.drawable, also -1 when no field matches.
     */
    public static int getIdDrawableIdentifier(String nameOfResourceIdentifier) {

        try {
            final Class<R.drawable> idClass = R.drawable.class;
            final Field field = idClass.getField(nameOfResourceIdentifier);

            return field.getInt(null);

        } catch (NoSuchFieldException e) {
            AppLog.e("Failure to get ID drawable identifier: " + e);
        } catch (IllegalAccessException e) {
            AppLog.e("Failure to get ID drawable identifier: " + e);
        }

        return -1;
    }


    /**
     * Converts a dp count to pixels using the screen density and truncates: 10 dp at density 2.625
     * is 26.25 px, returned as 26.
     */
    public static int getSizeInDp(Context context, int sizeInDp) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, displayMetrics);

    }

    /**
     * Same conversion without truncation, so 10 dp at density 2.625 gives 26.25.
     */
    public static double getSizeInDpDouble(Context context, int sizeInDp) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizeInDp, displayMetrics);

    }


    /**
     * Takes versionName from this package's own PackageInfo, or an empty string if the lookup
     * throws NameNotFoundException.
     */
    public static String getVersionNameApp() {

        String versionNameApp = "";

        try {
            PackageInfo pInfo = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0);
            versionNameApp = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionNameApp;
    }

    /**
     * Version code from the same lookup, 0 when it fails.
     */
    public static int getVersionCodeApp() {

        int versionCode = 0;

        try {
            PackageInfo pInfo = AppController.getInstance().getPackageManager().getPackageInfo(AppController.getInstance().getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        return versionCode;
    }

    /**
     * Any exception from the lookup, not only NameNotFoundException, counts as not installed.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = AppController.getInstance().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (Exception e) {
            app_installed = false;
        }
        return app_installed;
    }

}
