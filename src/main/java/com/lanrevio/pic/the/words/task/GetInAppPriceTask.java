/*
 * Runs in the background to fetch store listing details for every product id in InAppManager's
 * id-to-value map. It caches each result's currency, price value and price text in InAppManager,
 * then notifies the listener on the UI thread that the fetch ended. The listener is held only
 * weakly, so once it has been collected the fetch and the final callback are skipped. The returned
 * map is always null, so prices must be read from the cache.
 */
package com.lanrevio.pic.the.words.task;

import android.os.AsyncTask;

import com.anjlab.android.iab.v3.SkuDetails;
import com.lanrevio.pic.the.words.callback.GetInAppPriceListener;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetInAppPriceTask extends AsyncTask<Void, Void, Map<String, SkuDetails>>
{
    private WeakReference<GetInAppPriceListener> mGetInAppPriceListenerWeakRef;

    /**
     * Instantiates a new get in app price
     *
     * @param getInAppPriceListener get in app price listener
     */
    public GetInAppPriceTask(GetInAppPriceListener getInAppPriceListener)
    {
        mGetInAppPriceListenerWeakRef = new WeakReference<>(getInAppPriceListener);
    }

    @Override
    protected Map<String, SkuDetails> doInBackground(Void... params)
    {
        // Collect the known product ids
        ArrayList<String> productIdArrayList = new ArrayList<>(InAppManager.getInAppIdValueMap().size());
        for (Map.Entry<String, Integer> entry : InAppManager.getInAppIdValueMap().entrySet())
        {
            productIdArrayList.add(entry.getKey());
        }

        // Without a live listener there is nothing to query, and the cache stays as it was.
        if (checkListener())
        {
            List<SkuDetails> skuDetailsList = mGetInAppPriceListenerWeakRef.get().getPurchaseListingDetails(productIdArrayList);
            // A null list leaves the cache unchanged, but onGetInAppPriceFinished still fires
            // afterwards.
            if (skuDetailsList != null)
            {
                for (SkuDetails skuDetails : skuDetailsList)
                {
                    AppLog.d("skuDetails.priceValue: " + skuDetails.priceValue);
                    InAppManager.cacheSkuDetails(skuDetails.productId, skuDetails.currency, skuDetails.priceValue, skuDetails.priceText);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Map<String, SkuDetails> stringSkuDetailsMap)
    {
        super.onPostExecute(stringSkuDetailsMap);
        // Checked again because the listener may have been collected while the background work
        // ran.
        if (checkListener())
        {
            mGetInAppPriceListenerWeakRef.get().onGetInAppPriceFinished();
        }
    }

    /**
     * Check if listener is still available
     *
     * @return true if the listener isn't null and the object inside the listener isn't null, false otherwise
     */
    private boolean checkListener()
    {
        return mGetInAppPriceListenerWeakRef != null && mGetInAppPriceListenerWeakRef.get() != null;
    }
}
