/*
 * Lets the player pick the game's locale from a list. onCreate reads every locale row from the
 * content provider into mLocales, ordered by POSITION. onCreateView marks the current one, taken
 * from GameSettingsManager, in the list adapter. List taps only move the adapter's selection.
 * Validate reports a changed choice through the host's LocaleDialogListener, held weakly, and
 * cancel discards it.
 */
package com.lanrevio.pic.the.words.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.adapter.ListViewLocaleAdapter;
import com.lanrevio.pic.the.words.callback.LocaleDialogListener;
import com.lanrevio.pic.the.words.database.PAContract;
import com.lanrevio.pic.the.words.manager.GameSettingsManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.json.LocaleJson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectLocaleDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG_LOCALE_DIALOG = "locale_hint";

    private WeakReference<LocaleDialogListener> mLocaleDialogListenerWeakRef;

    /**
     * Filled in onCreate and read by onCreateView and onClick; the list index here is the adapter
     * position.
     */
    private ArrayList<LocaleJson> mLocales;
    private ListViewLocaleAdapter adapter;

    /**
     * Position of the current game locale, kept so validate can tell whether the selection moved.
     */
    private int indexCurrentLocale;
    public static SelectLocaleDialog newInstance() {
        return new SelectLocaleDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // With no locales, no view is returned and the dialog opens without content, so back can
        // close it.
        if (mLocales.size() != 0) {
            View view = inflater.inflate(R.layout.dialog_locale, container, false);

            ImageView mImageViewValidate = (ImageView) view.findViewById(R.id.imageViewValidate);
            mImageViewValidate.setOnClickListener(this);

            ImageView mImageViewCancel = (ImageView) view.findViewById(R.id.imageViewCancel);
            mImageViewCancel.setOnClickListener(this);

            // Counts up to the first locale whose id and base id both match the game settings.
            // Example: for rows (1,1), (2,1), (3,2) and current (2,1), the loop stops with index
            // 1. With no match, it ends equal to the list size.
            indexCurrentLocale = 0;
            for (LocaleJson localeJson : mLocales) {
                if (localeJson.getId() == GameSettingsManager.getIdGameLocale() && localeJson.getIdBase() == GameSettingsManager.getBaseIdGameLocale()) {
                    break;
                }
                indexCurrentLocale++;
            }

            ListView listViewLocale = (ListView) view.findViewById(R.id.listViewLocale);
            adapter = new ListViewLocaleAdapter(getActivity(), R.layout.item_listview_locale, mLocales);
            listViewLocale.setAdapter(adapter);
            // Set before the list draws, so the current locale appears selected;
            // notifyDataSetChanged redraws the rows with the new mark.
            adapter.setSelectedItem(indexCurrentLocale);
            adapter.notifyDataSetChanged();
            listViewLocale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SoundManager.getInstance().playEvtClick();
                    // Only the highlight moves; nothing is sent to the host until validate.
                    adapter.setSelectedItem(position);
                    adapter.notifyDataSetChanged();
                }
            });
            // Scrolls so the current locale is in view when the list is longer than the dialog.
            listViewLocale.smoothScrollToPosition(indexCurrentLocale);

            SoundManager.getInstance().playEvtOpenPopup();
            return view;
        }
        else {
            setCancelable(true);
            return null;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // From API 23 both onAttach overloads run, since onAttach(Context) forwards to
            // onAttach(Activity), and both store the same host; the message names the interface it
            // must implement.
            mLocaleDialogListenerWeakRef = new WeakReference<>((LocaleDialogListener) context);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement LocaleDialogListener");
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mLocaleDialogListenerWeakRef = new WeakReference<>((LocaleDialogListener) activity);
        } catch (final ClassCastException e) {
            throw new ClassCastException("context must implement LocaleDialogListener");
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

        // Not cancelable while the list is shown; onCreateView turns this back on when there are
        // no locales.
        setCancelable(false);

        // Reads the locales table through the app's content provider, sorted by its POSITION
        // column, so list order follows that column.
        Cursor cursor = getActivity().getContentResolver().query(Uri.parse(PAContract.BASE_CONTENT_URI + "/locales"), null, null, null, "POSITION ASC");

        // Created once, sized to the row count.
        if (mLocales == null) {
            mLocales = new ArrayList<>(cursor.getCount());
        }

        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if a column is absent, so each named column must exist
            // in the provider's result.
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            int idBase = cursor.getInt(cursor.getColumnIndexOrThrow("ID_BASE"));
            String iso = cursor.getString(cursor.getColumnIndexOrThrow("ISO"));
            String language = cursor.getString(cursor.getColumnIndexOrThrow("LANGUAGE"));
            String region = cursor.getString(cursor.getColumnIndexOrThrow("REGION"));

            LocaleJson localeJson = new LocaleJson(id, idBase, iso, language, region);
            mLocales.add(localeJson);

        }
        cursor.close();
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
                SoundManager.getInstance().playEvtClosePopup();
                if (checkListener()) {
                    // Re-choosing the current locale sends nothing and just closes the dialog.
                    if( adapter.getSelectedItem() != indexCurrentLocale) {
                        mLocaleDialogListenerWeakRef.get().onLocaleSelected(mLocales.get(adapter.getSelectedItem()));
                    }
                }
                dismissAllowingStateLoss();
                break;
            case R.id.imageViewCancel:
                // Closes and drops any selection made in the list.
                SoundManager.getInstance().playEvtClosePopup();
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    private boolean checkListener() {
        return mLocaleDialogListenerWeakRef != null && mLocaleDialogListenerWeakRef.get() != null;
    }
}
