/*
 * Binds each shop product to a row that shows its hint count and its price text, reusing recycled
 * rows through ArrayAdapter.
 */
package com.lanrevio.pic.the.words.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.model.inapp.InAppItem;

import java.util.ArrayList;

/**
 * Shop rows: the number of hints and the price label of each product.
 */
public class InAppAdapter extends ArrayAdapter<InAppItem> {

    public InAppAdapter(Context context, int resource, ArrayList<InAppItem> inAppItems) {
        // Passing textViewValue as the text view id lets ArrayAdapter inflate the row and fill
        // that view with toString. getView then overwrites that text.
        super(context, resource, R.id.textViewValue, inAppItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView when it can, or inflates a new row, and sets textViewValue from
        // toString before it is replaced below.
        View view = super.getView(position, convertView, parent);
        InAppItem inAppItem = getItem(position);

        ((TextView) view.findViewById(R.id.textViewValue)).setText(String.valueOf(inAppItem.getValue()));
        ((TextView) view.findViewById(R.id.textViewPrice)).setText(inAppItem.getPrice());
        return view;
    }
}
