/*
 * Holds the outcome of consuming one purchase: a success flag, the product id and the transaction
 * details. None of these can change after construction.
 */
package com.lanrevio.pic.the.words.model.inapp;

/**
 * Outcome of ConsumeInAppTask. transactionDetails holds the order id of the purchase.
 */
public class InAppConsumeResult
{
    protected boolean mIsConsume;
    protected String mProductId;
    /**
     * Stored, but no getter exposes it.
     */
    protected String mTransactionDetails;

    public InAppConsumeResult(boolean isConsume, String productId, String transactionDetails)
    {
        mIsConsume = isConsume;
        mProductId = productId;
        mTransactionDetails = transactionDetails;
    }

    public boolean isConsume()
    {
        return mIsConsume;
    }

    public String getProductId()
    {
        return mProductId;
    }
}
