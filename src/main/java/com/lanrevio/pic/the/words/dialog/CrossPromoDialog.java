/*
 * Shows a promo for another app. showCrossPromoDialog takes the promo from CrossPromoManager,
 * fetches its image through the shared Volley ImageLoader, and builds and shows the dialog only
 * once a bitmap arrives. The promo travels in the arguments and the bitmap in a field, so a
 * rebuilt fragment fetches the image again by URL. The image and the validate button open the
 * promoted app and close the dialog; the close button only closes it.
 */
package com.lanrevio.pic.the.words.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.common.crosspromo.CrossPromo;
import com.lanrevio.pic.the.words.common.crosspromo.CrossPromoManager;
import com.lanrevio.pic.the.words.util.NetworkUtils;

public class CrossPromoDialog extends DialogFragment {

    private static final String KEY_CROSS_PROMO = "cross_promo";
    private static final String TAG_DIALOG_CROSS_PROMO = "dialog_cross_promo";
    /**
     * Read with a default of true, so a missing entry counts as the first launch.
     */
    private static final String PREF_IS_FIRST_LAUNCH = "is_first_launch";

    /**
     * Set only by newInstance; a fragment the framework rebuilds through the empty constructor
     * starts with null here.
     */
    private Bitmap mBitmap;

    /**
     * The promo goes into the arguments Bundle, so it is still there when the fragment is
     * recreated. The bitmap is only held: in the saved state it would pass the size a transaction
     * takes.
     */
    public static CrossPromoDialog newInstance(CrossPromo crossPromo, Bitmap bitmap) {
        CrossPromoDialog mCrossPromoDialog = new CrossPromoDialog();

        Bundle args = new Bundle();
        args.putParcelable(KEY_CROSS_PROMO, crossPromo);
        mCrossPromoDialog.mBitmap = bitmap;
        mCrossPromoDialog.setArguments(args);

        return mCrossPromoDialog;
    }

    /**
     * Returns at once; any showing happens later in the loader callback, using the fragmentManager
     * captured here.
     */
    public static void showCrossPromoDialog(final FragmentManager fragmentManager) {
        final CrossPromo crossPromo = CrossPromoManager.getCrossPromo();
        // The flag is read before it is cleared below. Example: the first call reads the missing
        // key as true and loads nothing, then stores false; the next call reads false and loads
        // the image if a promo exists.
        if (crossPromo != null && !AppController.prefsApp.getBoolean(PREF_IS_FIRST_LAUNCH, true)) {
            NetworkUtils.getInstance(AppController.getInstance()).getImageLoader().get(crossPromo.getUrlImage(),
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                            // Volley may first call back with no bitmap while the image is not
                            // cached, then again once it arrives; only a call with a bitmap shows
                            // the dialog.
                            if (imageContainer.getBitmap() != null) {
                                // show commits a fragment transaction, which throws
                                // IllegalStateException once the host has saved its state, for
                                // example if the download ends while the app is in the background;
                                // that dialog is then skipped.
                                try {
                                    CrossPromoDialog mCrossPromoDialog = CrossPromoDialog.newInstance(crossPromo,imageContainer.getBitmap());
                                    mCrossPromoDialog.show(fragmentManager, TAG_DIALOG_CROSS_PROMO);

                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    });
        }
        // commit writes synchronously, so the flag is stored before the method returns.
        if (AppController.prefsApp.getBoolean(PREF_IS_FIRST_LAUNCH, true)) {
            AppController.editorApp.putBoolean(PREF_IS_FIRST_LAUNCH, false).commit();
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_crosspromo, container, false);

        final ImageView ivCrossPromo = (ImageView) v.findViewById(R.id.iv_cross_promo);
        final ImageButton iBValidate = (ImageButton) v.findViewById(R.id.ib_validate);
        final ImageButton iBClose = (ImageButton) v.findViewById(R.id.ib_close);
        final CrossPromo crossPromo = getArguments().getParcelable(KEY_CROSS_PROMO);

        // Runs on every view build, so a rebuilt dialog calls it again for the same promo.
        crossPromo.setDisplayed();
        if (mBitmap != null) {
            ivCrossPromo.setImageBitmap(mBitmap);
        } else {
            // Recreated: the image comes from the loader's cache, or is downloaded again.
            NetworkUtils.getInstance(AppController.getInstance()).getImageLoader().get(crossPromo.getUrlImage(),
                    ImageLoader.getImageListener(ivCrossPromo, 0, 0));
        }

        iBValidate.setVisibility(View.VISIBLE);
        iBClose.setVisibility(View.VISIBLE);

        iBClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike dismiss, this still closes the dialog after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });

        iBValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crossPromo.downloadApp(getActivity());
                dismissAllowingStateLoss();
            }
        });

        ivCrossPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crossPromo.downloadApp(getActivity());
                dismissAllowingStateLoss();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog( final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window lets the layout draw its own shape with no default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate( final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate because the style must be in place before onCreateDialog builds the
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }
}
