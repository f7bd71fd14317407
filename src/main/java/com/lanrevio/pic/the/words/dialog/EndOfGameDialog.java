/*
 * Shows the end-of-game popup, which closes only through its validate image. The host activity
 * must implement EndOfGameDialogListener. onAttach keeps the host in a weak reference, and a tap
 * on validate calls onDismissEndOfGameDialog on it before closing the dialog.
 */
package com.lanrevio.pic.the.words.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.callback.EndOfGameDialogListener;
import com.lanrevio.pic.the.words.manager.SoundManager;

import java.lang.ref.WeakReference;

public class EndOfGameDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG_END_OF_GAME_DIALOG = "dialog_end_of_game";

    /**
     * Weak, so the dialog does not keep a finished activity in memory; checkListener guards its
     * use.
     */
    private WeakReference<EndOfGameDialogListener> mEndOfGameDialogListenerWeakRef;

    public static EndOfGameDialog newInstance() {
        return new EndOfGameDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_end_of_game, container, false);

        ImageView mImageViewValidate = (ImageView) view.findViewById(R.id.imageViewValidate);
        mImageViewValidate.setOnClickListener(this);

        // Plays on every inflation, including when the framework rebuilds the dialog.
        SoundManager.getInstance().playEvtOpenPopup();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From API 23 the framework's onAttach(Context) forwards to onAttach(Activity), so both
        // overloads run and store the same host. A host without the interface fails here with a
        // message naming it.
        try {
            mEndOfGameDialogListenerWeakRef = new WeakReference<>((EndOfGameDialogListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement EndOfGameDialogListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mEndOfGameDialogListenerWeakRef = new WeakReference<>((EndOfGameDialogListener) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement EndOfGameDialogListener");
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

        // Back presses and outside touches are ignored, so validate is the only way out.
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
            case R.id.imageViewValidate:
                // The host is told before the dialog closes; with no host left, neither happens.
                if (checkListener()) {
                    mEndOfGameDialogListenerWeakRef.get().onDismissEndOfGameDialog();
                    dismissAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    private boolean checkListener() {
        return mEndOfGameDialogListenerWeakRef != null && mEndOfGameDialogListenerWeakRef.get() != null;
    }
}
