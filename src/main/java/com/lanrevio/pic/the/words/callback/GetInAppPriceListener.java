/*
 * Price lookup for shop products: listing details are fetched on a worker thread, then the host is
 * told that the lookup finished.
 */
package com.lanrevio.pic.the.words.callback;

import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public interface GetInAppPriceListener
{
    /**
     * Runs on the worker thread of GetInAppPriceTask and may return null.
     */
    List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIds);

    /**
     * Takes no result, so the listener must keep whatever it fetched in getPurchaseListingDetails
     * itself.
     */
    void onGetInAppPriceFinished();
}
