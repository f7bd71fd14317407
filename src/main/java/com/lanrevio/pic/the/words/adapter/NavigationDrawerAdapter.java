/*
 * Feeds the drawer's RecyclerView from a list of NavDrawerItem. The first list element is rendered
 * with the header layout and the rest with the row layout. Adapter positions map one-to-one onto
 * list indexes, header included. For example, a list of four items gives a header at 0 and rows at
 * 1 to 3.
 */
package com.lanrevio.pic.the.words.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.model.NavDrawerItem;

import java.util.List;

/**
 * Drawer menu: a title-only header at position 0, then one row with icon and title per item.
 * Touches are handled by the host.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.NavViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater mInflater;
    private final List<NavDrawerItem> mData;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is only ever position 0, so the list passed in must start with the header
        // item.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type selects the layout, and a holder built from the header layout has no
        // imageViewIcon.
        int layout = viewType == TYPE_HEADER ? R.layout.item_navigation_drawer_header : R.layout.item_navigation_drawer;
        return new NavViewHolder(mInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        // Position indexes mData directly, so the header reads element 0 like any other row.
        NavDrawerItem item = mData.get(position);
        holder.textViewTitle.setText(item.getTitle());
        // The header has no icon view, and -1 means no icon was found.
        if (holder.imageViewIcon != null && item.getIconId() != -1) {
            holder.imageViewIcon.setImageResource(item.getIconId());
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the header, because the header is itself an element of mData.
        return mData.size();
    }

    public static class NavViewHolder extends RecyclerView.ViewHolder {

        public final TextView textViewTitle;
        public final ImageView imageViewIcon;

        public NavViewHolder(View itemView) {
            super(itemView);

            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            // This is null for the header layout, which is why onBindViewHolder checks it before
            // setting an image.
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
        }
    }
}
