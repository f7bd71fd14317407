package com.lanrevio.pic.the.words.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.database.model.ImageDB;
import com.lanrevio.pic.the.words.manager.SoundManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Non-cancellable list of the image credits read from the content provider, each credit once.
 */
public class CopyrightDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Filled in onCreate, which the fragment runs before onCreateView, where the adapter reads it.
     */
    private ArrayList<String> mCopyrights;

    public static CopyrightDialog newInstance() {
        return new CopyrightDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_copyright, container, false);

        view.findViewById(R.id.imageViewClose).setOnClickListener(this);

        ListView listViewCopyright = (ListView) view.findViewById(R.id.listViewCopyright);
        listViewCopyright.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mCopyrights));

        // Runs each time the view is created, so a re-created dialog plays the open sound again.
        SoundManager.getInstance().playEvtOpenPopup();
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background means only the inflated layout is drawn, not the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is created, for it to take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.Dialog);

        // Back presses and touches outside the dialog are ignored, so the close icon is the only
        // way to dismiss it.
        setCancelable(false);

        // Sorting by image id fixes the display order. Each credit appears where its lowest-id
        // image comes.
        Cursor cursor = getActivity().getContentResolver().query(Uri.withAppendedPath(PAContract.BASE_CONTENT_URI, PAContract.PATH_IMAGES),
                new String[]{ImageDB.COPYRIGHT_COLUMN}, null, null, ImageDB.ID_COLUMN + " ASC");

        // The provider has no DISTINCT, so repeats are dropped here, keeping the first-seen order.
        LinkedHashSet<String> copyrights = new LinkedHashSet<>();
        while (cursor.moveToNext()) {
            // Rows without a credit are skipped. Credits A, null, B, A give the list A, B.
            if (!cursor.isNull(0)) {
                copyrights.add(cursor.getString(0));
            }
        }
        cursor.close();
        mCopyrights = new ArrayList<>(copyrights);
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playEvtClosePopup();
        // Allowing state loss keeps a close that happens after the activity has saved its state
        // from throwing.
        dismissAllowingStateLoss();
    }
}
