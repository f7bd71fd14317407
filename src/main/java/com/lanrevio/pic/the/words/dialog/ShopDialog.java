/*
 * Shows the hint shop as a title-less, non-cancelable dialog that lists four hint packs and hands
 * the product id of a tapped row to the host activity, which must implement ShopDialogListener.
 * onAttach stores the host in a weak reference. onCreateView builds the list and its adapter, then
 * fills the list through setInAppArray. Row taps go through checkListener before they call the
 * host. Sounds play on open, on close and on each row tap, and updatePrice lets outside code
 * refresh the rows once the view exists.
 */
package com.lanrevio.pic.the.words.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrevio.pic.the.words.R;
import com.lanrevio.pic.the.words.adapter.InAppAdapter;
import com.lanrevio.pic.the.words.callback.ShopDialogListener;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.inapp.InAppItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShopDialog extends DialogFragment implements View.OnClickListener {

    // -------------------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------------------
    public static final String TAG_SHOP_DIALOG = "dialog_shop";
    /**
     * Backing list handed to mInAppAdapter; ListView row positions index straight into it, so its
     * order (tier 1 to 4) is the order shown and clicked.
     */
    private ArrayList<InAppItem> mInAppArrayList;
    /**
     * Null until onCreateView runs, which is why updatePrice checks it.
     */
    private InAppAdapter mInAppAdapter;

    /**
     * Set in onAttach; a weak reference does not keep the host reachable, so it may be cleared and
     * must be checked with checkListener before use.
     */
    private WeakReference<ShopDialogListener> mShopDialogListenerWeakRef;


    // -------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------
    public static ShopDialog newInstance() {
        return new ShopDialog();
    }


    // -------------------------------------------------------------------------------------
    // Life cycle
    // -------------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_shop, container, false);

        /** INIT VIEW **/
        ImageView mImageViewClose = (ImageView) view.findViewById(R.id.imageViewClose);
        mImageViewClose.setOnClickListener(this);

        mInAppArrayList = new ArrayList<>();
        // The adapter must exist before setInAppArray runs, because that method calls
        // notifyDataSetChanged on it.
        mInAppAdapter = new InAppAdapter(getActivity(), R.layout.item_inapp, mInAppArrayList);

        ListView mInAppListView = (ListView) view.findViewById(R.id.listViewInApp);
        mInAppListView.setAdapter(mInAppAdapter);
        mInAppListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SoundManager.getInstance().playEvtClick();
                if (checkListener()) {
                    // position indexes mInAppArrayList directly; if the host reference was
                    // cleared, the tap only plays the click sound.
                    mShopDialogListenerWeakRef.get().onInAppItemClicked(mInAppArrayList.get(position).getProductId());
                }
            }
        });

        /** ADD IN-APPS TO LIST **/
        setInAppArray();


        // Play sound
        SoundManager.getInstance().playEvtOpenPopup();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ShopDialogListener fails here with a
            // ClassCastException rather than later on a tap.
            mShopDialogListenerWeakRef = new WeakReference<>((ShopDialogListener) context);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement ShopDialogListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Same cast for the Activity overload, so the reference is set whichever overload the
            // platform invokes.
            mShopDialogListenerWeakRef = new WeakReference<>((ShopDialogListener) activity);
        } catch (ClassCastException e) {
            throw new ClassCastException("context must implement ShopDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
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
        // Not cancelable, so back presses and outside touches do not close it; the close image is
        // the exit this class offers.
        setCancelable(false);
    }

    // -------------------------------------------------------------------------------------
    // Click
    // -------------------------------------------------------------------------------------
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                // Play sound
                SoundManager.getInstance().playEvtClosePopup();

                // dismissAllowingStateLoss avoids the IllegalStateException a plain dismiss can
                // throw after the activity has saved its state.
                dismissAllowingStateLoss();
                break;
        }
    }

    private void setInAppArray() {
        // Cleared first so a repeat call replaces the four rows instead of appending them.
        mInAppArrayList.clear();

        /** TIER 1 **/
        mInAppArrayList.add(new InAppItem(InAppManager.INAPP_ID_HINTS_TIER_1, InAppManager.VALUE_HINTS_TIER_1));

        /** TIER 2 **/
        mInAppArrayList.add(new InAppItem(InAppManager.INAPP_ID_HINTS_TIER_2, InAppManager.VALUE_HINTS_TIER_2));

        /** TIER 3 **/
        mInAppArrayList.add(new InAppItem(InAppManager.INAPP_ID_HINTS_TIER_3, InAppManager.VALUE_HINTS_TIER_3));

        /** TIER 4 **/
        mInAppArrayList.add(new InAppItem(InAppManager.INAPP_ID_HINTS_TIER_4, InAppManager.VALUE_HINTS_TIER_4));

        mInAppAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------
    // ShopDialogListener
    // ---------------------------------------------------
    private boolean checkListener(){
        return mShopDialogListenerWeakRef != null && mShopDialogListenerWeakRef.get() != null;
    }

    public void updatePrice() {
        if (mInAppAdapter != null) {
            // Rebinds the existing rows without rebuilding the list, for use after prices change
            // elsewhere; before onCreateView this does nothing.
            mInAppAdapter.notifyDataSetChanged();
        }

    }
}
