/*
 * Shows one row per locale. The adapter keeps a single selected index, which the owner sets and
 * which decides which row is drawn orange and which rows are gray.
 */
package com.lanrevio.pic.the.words.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.model.json.LocaleJson;

import java.util.ArrayList;

/**
 * Locale rows, with the selected row drawn in orange. A selected index past the last row
 * highlights nothing.
 */
public class ListViewLocaleAdapter extends ArrayAdapter<LocaleJson> {

    /**
     * Starts at 0, so the first row is highlighted until setSelectedItem is called.
     */
    private int mSelectedItem;

    public ListViewLocaleAdapter(Context context, int resource, ArrayList<LocaleJson> locales) {
        super(context, resource, R.id.textViewLocale, locales);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        LocaleJson locale = getItem(position);
        TextView textViewLocale = (TextView) view.findViewById(R.id.textViewLocale);

        // The region, when set, follows the language in brackets.
        textViewLocale.setText(locale.getCountry() == null ? locale.getLanguage() : locale.getLanguage() + " (" + locale.getCountry() + ")");
        // Both colors are set on every bind, because a recycled row keeps the color of the row it
        // last showed.
        textViewLocale.setTextColor(ContextCompat.getColor(getContext(), position == mSelectedItem ? R.color.orangeLevelNumber : R.color.grayToken));
        return view;
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * This only stores the index. The caller must call notifyDataSetChanged for the visible rows
     * to be colored again.
     */
    public void setSelectedItem(int selectedItem) {
        mSelectedItem = selectedItem;
    }
}
