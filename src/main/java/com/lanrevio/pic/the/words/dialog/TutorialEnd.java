/*
 * Shows the end-of-tutorial message as a title-less, non-cancelable dialog whose validate image
 * reports back to the host through TutorialDialogListener.onValidateTutorialEnd. The host is
 * captured as a weak reference in onAttach. A click plays the close sound, then notifies the host
 * and dismisses the dialog, but only while that reference still resolves.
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
import com.lanrevio.pic.the.words.callback.TutorialDialogListener;
import com.lanrevio.pic.the.words.manager.SoundManager;

import java.lang.ref.WeakReference;

public class TutorialEnd extends DialogFragment implements View.OnClickListener {

    // -------------------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------------------
    public static final String TAG_TUTO_END_DIALOG    = "dialog_tuto_end";

    /**
     * Assigned in onAttach; because it is weak it can become null, so every use goes through
     * checkListener.
     */
    private WeakReference<TutorialDialogListener> mTutorialDialogListenerWeakRef;

    // -------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------
    public static TutorialEnd newInstance() {
        return new TutorialEnd();
    }


    // -------------------------------------------------------------------------------------
    // Life cycle
    // -------------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tutorial_end, container, false);

        /** INIT VIEW **/
        ImageView mImageViewValidate = (ImageView) view.findViewById(R.id.imageViewValidate);
        // The validate image is the only view wired to onClick, so it is the only case the switch
        // handles.
        mImageViewValidate.setOnClickListener(this);

        // Play sound
        SoundManager.getInstance().playEvtOpenPopup();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast requires the host to implement TutorialDialogListener, so a wrong host
            // causes a ClassCastException at attach time.
            mTutorialDialogListenerWeakRef = new WeakReference<>((TutorialDialogListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement TutorialDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Mirrors the Context overload so the listener is captured by whichever onAttach
            // variant the platform calls.
            mTutorialDialogListenerWeakRef = new WeakReference<>((TutorialDialogListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement TutorialDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Clears the default window background so only the inflated layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    // -------------------------------------------------------------------------------------
    // Creation
    // -------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
        // Back presses and outside touches cannot close this dialog; the validate image is the
        // exit offered here.
        setCancelable(false);
    }

    // -------------------------------------------------------------------------------------
    // Click
    // -------------------------------------------------------------------------------------
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imageViewValidate:
                // Play sound
                SoundManager.getInstance().playEvtClosePopup();

                // If the host reference has been cleared, the click plays the sound but neither
                // notifies nor dismisses, leaving the dialog open.
                if (checkListener()) {
                    mTutorialDialogListenerWeakRef.get().onValidateTutorialEnd();
                    // Dismissed after the callback, with state loss allowed so that a dismiss
                    // after the host saved its state does not throw.
                    dismissAllowingStateLoss();
                }
                break;
        }
    }

    // ---------------------------------------------------
    // TutorialDialogListener
    // ---------------------------------------------------
    private boolean checkListener(){
        // True only when onAttach has run and the host has not been collected.
        return mTutorialDialogListenerWeakRef != null && mTutorialDialogListenerWeakRef.get() != null;
    }
}
