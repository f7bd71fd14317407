/*
 * Pairs a promoted package name with an image name. getUrlImage turns the image name into a URL,
 * downloadApp opens the store page, and setDisplayed locks further promos through
 * CrossPromoManager. There is no public constructor: instances come only from Gson or from a
 * Parcel.
 */
package com.lanrevio.pic.the.words.common.crosspromo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lanrevio.pic.the.words.common.tag.TagsManager;

/**
 * Gson model of one promoted app from the tags JSON. Parcelable so it can travel in the dialog's
 * arguments.
 */
public class CrossPromo implements Parcelable {
    @SerializedName("pk")
    private String mPackageName;
    @SerializedName("im")
    private String mImageName;

    /**
     * Reads the fields in the same order that writeToParcel writes them. Changing one side means
     * changing the other.
     */
    private CrossPromo(Parcel in) {
        mPackageName = in.readString();
        mImageName = in.readString();
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Only the short image name is stored. The full URL is built by TagsManager each time this is
     * called.
     */
    public String getUrlImage() {
        return TagsManager.getUrlImgRes(mImageName);
    }

    /**
     * No other promo is offered until CrossPromoManager.unlockDisplayedCrossPromo.
     */
    public void setDisplayed() {
        CrossPromoManager.lockCrossPromo();
    }

    public void downloadApp(Activity activity) {
        try {
            // Opens the store app. The web URL below is the fallback when no activity handles the
            // market scheme.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // Uses the same package id, so a missing store app still leads to the same listing in
            // a browser.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mPackageName)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: package name first, then image name.
        dest.writeString(mPackageName);
        dest.writeString(mImageName);
    }

    /**
     * Parcelable requires this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<CrossPromo> CREATOR = new Creator<CrossPromo>() {
        @Override
        public CrossPromo createFromParcel(Parcel in) {
            return new CrossPromo(in);
        }

        @Override
        public CrossPromo[] newArray(int size) {
            return new CrossPromo[size];
        }
    };
}
