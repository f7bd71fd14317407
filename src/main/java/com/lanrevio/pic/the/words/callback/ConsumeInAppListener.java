/*
 * Consumption of a purchase in two steps: a blocking consume call made off the main thread, then a
 * report of the outcome.
 */
package com.lanrevio.pic.the.words.callback;

import com.lanrevio.pic.the.words.model.inapp.InAppConsumeResult;

public interface ConsumeInAppListener
{
    /**
     * Runs on the worker thread of ConsumeInAppTask.
     */
    boolean consumePurchase(String productId);

    void onPurchaseConsumed(InAppConsumeResult inAppConsumeResult);
}
