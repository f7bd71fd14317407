/*
 * Asks the player to rate the app, offering three choices. Rate now and never rate report to the
 * host through RateDialogListener, which is held weakly from onAttach. Rate later only closes the
 * dialog. Each choice closes the dialog, even when the host is gone.
 */
package com.lanrevio.pic.the.words.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrevio.pic.the.words.AppController;
import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.callback.RateDialogListener;
import com.lanrevio.pic.the.words.common.profile.ProfileManager;
import com.lanrevio.pic.the.words.manager.SoundManager;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG_RATE_DIALOG = "dialog_rate";
    /**
     * Weak, so the dialog never keeps its activity alive; checkListener is called before each use.
     */
    private WeakReference<RateDialogListener> mRateDialogListenerWeakRef;

    public static RateDialog newInstance() {
        return new RateDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rate, container, false);

        TextView textViewRateNow = (TextView) view.findViewById(R.id.textViewRateNow);
        // Fills the rate_now string with the reward from ProfileManager, formatted in the device
        // locale, so a format placeholder in that string receives the amount.
        textViewRateNow.setText(String.format(Locale.getDefault(),AppController.getInstance().getString(R.string.rate_now),ProfileManager.getRateRewardAmount()));
        textViewRateNow.setOnClickListener(this);

        TextView textViewRateLater = (TextView) view.findViewById(R.id.textViewRateLater);
        textViewRateLater.setOnClickListener(this);

        TextView textViewNeverRate = (TextView) view.findViewById(R.id.textViewNeverRate);
        // OR-ing the flag keeps the paint flags the view already has and adds only underlining.
        textViewNeverRate.setPaintFlags(textViewNeverRate.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        textViewNeverRate.setOnClickListener(this);

        SoundManager.getInstance().playEvtOpenPopup();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From API 23 the framework's onAttach(Context) also calls onAttach(Activity), so both
        // overloads set the same reference; a host lacking RateDialogListener fails with a message
        // naming it.
        try {
            mRateDialogListenerWeakRef = new WeakReference<>((RateDialogListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement RateDialogListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mRateDialogListenerWeakRef = new WeakReference<>((RateDialogListener) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement RateDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);

        // Back and outside touches do nothing, so one of the three texts must be tapped.
        setCancelable(false);
    }

    /**
     * ----------
     * Listener
     * ----------
     */

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Plays no close sound, unlike the other two choices; the dismiss follows even when no
            // host is left.
            case R.id.textViewRateNow:
                if (checkListener()) {
                    mRateDialogListenerWeakRef.get().onRateApp();
                }
                dismissAllowingStateLoss();
                break;
            case R.id.textViewRateLater:
                // Postponing needs no host call; it only plays the close sound and closes.
                SoundManager.getInstance().playEvtClosePopup();
                dismissAllowingStateLoss();
                break;
            case R.id.textViewNeverRate:
                // The host is told before the sound plays and the dialog closes.
                if (checkListener()) {
                    mRateDialogListenerWeakRef.get().onNeverRateApp();
                }
                SoundManager.getInstance().playEvtClosePopup();
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private boolean checkListener() {
        return mRateDialogListenerWeakRef != null && mRateDialogListenerWeakRef.get() != null;
    }
}
