// Stand-in for anjlab billing's BillingProcessor: in-memory, no store. It answers unpaid: purchase
// refuses and no prices are listed, unless a test calls setPurchasesAllowed(true).
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingProcessor
{
    public interface IBillingHandler
    {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private static boolean sPurchasesAllowed;
    private static final Set<String> sPurchased = Collections.synchronizedSet(new HashSet<String>());

    private final String mLicenseKey;
    private final IBillingHandler mHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler)
    {
        mLicenseKey = licenseKey;
        mHandler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mHandler.onBillingInitialized();
            }
        });
    }

    /** Test hook: while true, purchase succeeds with a generated order id. */
    public static void setPurchasesAllowed(boolean allowed)
    {
        sPurchasesAllowed = allowed;
    }

    public boolean purchase(Activity activity, String productId)
    {
        if (!sPurchasesAllowed)
        {
            return false;
        }
        sPurchased.add(productId);
        // The library reports a purchase only after the store's flow returns through
        // handleActivityResult; here onProductPurchased runs at once, inside purchase.
        mHandler.onProductPurchased(productId, new TransactionDetails("local-" + UUID.randomUUID()));
        return true;
    }

    public boolean consumePurchase(String productId)
    {
        return sPurchased.remove(productId);
    }

    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIdList)
    {
        return new ArrayList<>();
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Always false here; the library returns true for its own purchase request code.
        return false;
    }

    public void release()
    {
    }
}
