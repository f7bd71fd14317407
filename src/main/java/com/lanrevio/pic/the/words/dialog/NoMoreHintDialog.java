/*
 * Shows a popup telling the player there are no hints left. The host activity must implement
 * NoMoreHintDialogListener and is held weakly from onAttach. A tap on the validate image calls
 * onDismissNoMoreHintDialog on the host, then closes the dialog.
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
import com.lanrevio.pic.the.words.callback.NoMoreHintDialogListener;
import com.lanrevio.pic.the.words.manager.SoundManager;

import java.lang.ref.WeakReference;

public class NoMoreHintDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG_NO_MORE_HINT_DIALOG = "dialog_no_more_hint";

    /**
     * Holding the host weakly keeps the dialog from pinning a destroyed activity; it is read only
     * after checkListener succeeds.
     */
    private WeakReference<NoMoreHintDialogListener> mNoMoreHintDialogListenerWeakRef;

    public static NoMoreHintDialog newInstance() {
        return new NoMoreHintDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_no_more_hint, container, false);

        ImageView mImageViewValidate = (ImageView) view.findViewById(R.id.imageViewValidate);
        mImageViewValidate.setOnClickListener(this);

        // Plays whenever the view is built, so a dialog rebuilt after rotation plays it again.
        SoundManager.getInstance().playEvtOpenPopup();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On API 23 and later both onAttach overloads run, since onAttach(Context) forwards to
        // onAttach(Activity), and the same host is stored twice. The rethrown exception names the
        // interface the host is missing.
        try {
            mNoMoreHintDialogListenerWeakRef = new WeakReference<>((NoMoreHintDialogListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement NoMoreHintDialogListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mNoMoreHintDialogListenerWeakRef = new WeakReference<>((NoMoreHintDialogListener) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement NoMoreHintDialogListener");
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

        // Not cancelable, so neither back nor an outside touch closes it.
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
                // The callback runs first, then the dismiss; if the host has been collected, the
                // popup stays open.
                if (checkListener()) {
                    mNoMoreHintDialogListenerWeakRef.get().onDismissNoMoreHintDialog();
                    dismissAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    private boolean checkListener() {
        return mNoMoreHintDialogListenerWeakRef != null && mNoMoreHintDialogListenerWeakRef.get() != null;
    }
}
