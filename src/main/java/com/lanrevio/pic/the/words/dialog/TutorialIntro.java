/*
 * Shows the opening drag-and-drop tutorial as a title-less, non-cancelable dialog. Pressing its
 * validate image plays the close sound and, while the weakly held host is still reachable, calls
 * onValidateTutorialDragNDropLetters on it and dismisses the dialog. The host must implement
 * TutorialDialogListener, which both onAttach overloads check by casting.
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

public class TutorialIntro extends DialogFragment implements View.OnClickListener {

    // -------------------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------------------
    public static final String TAG_TUTO_DRAG_N_DROP_LETTERS_DIALOG = "dialog_tuto_drag_n_drop_letters";

    /**
     * Weak reference to the host captured in onAttach; it does not keep the activity reachable and
     * may read as null later.
     */
    private WeakReference<TutorialDialogListener> mTutorialDialogListenerWeakRef;

    // -------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------
    public static TutorialIntro newInstance() {
        return new TutorialIntro();
    }


    // -------------------------------------------------------------------------------------
    // Life cycle
    // -------------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tutorial_intro, container, false);

        /** INIT VIEW **/
        ImageView mImageViewValidate = (ImageView) view.findViewById(R.id.imageViewValidate);
        // onClick switches on the view id, and this image's id is the one case it reacts to.
        mImageViewValidate.setOnClickListener(this);

        // Play sound
        SoundManager.getInstance().playEvtOpenPopup();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Fails fast with a ClassCastException when the host does not implement
            // TutorialDialogListener.
            mTutorialDialogListenerWeakRef = new WeakReference<>((TutorialDialogListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement TutorialDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Same capture for the Activity overload, so the field is set regardless of which
            // onAttach the platform invokes.
            mTutorialDialogListenerWeakRef = new WeakReference<>((TutorialDialogListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement TutorialDialogListener");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Transparent window background, so the layout's own drawing replaces the default dialog
        // frame.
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
        // Non-cancelable: back presses and outside touches are ignored, so completing this
        // tutorial step goes through the validate image.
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

                // Without a live host, the click only plays the sound and the dialog stays on
                // screen.
                if (checkListener()) {
                    mTutorialDialogListenerWeakRef.get().onValidateTutorialDragNDropLetters();
                    // Dismissal happens after the host is notified; allowing state loss keeps it
                    // from throwing once the host's state is saved.
                    dismissAllowingStateLoss();
                }
                break;
        }
    }


    // ---------------------------------------------------
    // TutorialDialogListener
    // ---------------------------------------------------
    private boolean checkListener(){
        // Covers both the case where onAttach never ran and the case where the host was collected.
        return mTutorialDialogListenerWeakRef != null && mTutorialDialogListenerWeakRef.get() != null;
    }
}
