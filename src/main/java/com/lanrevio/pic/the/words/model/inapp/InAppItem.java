package com.lanrevio.pic.the.words.model.inapp;

import com.lanrevio.pic.the.words.manager.InAppManager;

/**
 * Purchasable product that pairs a store product id with an integer value. The price text is not
 * stored here.
 */
public class InAppItem
{
    protected String mProductId;
    protected int mValue;

    /**
     * Instantiates a new in app item.
     *
     * @param productId the product id
     * @param value     the value
     */
    public InAppItem(String productId, int value)
    {
        mProductId = productId;
        mValue = value;
    }

    /**
     * Get product id
     *
     * @return product id
     */
    public String getProductId()
    {
        return mProductId;
    }

    /**
     * Get value
     *
     * @return value
     */
    public int getValue()
    {
        return mValue;
    }

    /**
     * Get price
     *
     * @return the price
     */
    public String getPrice()
    {
        // Reads the price text that GetInAppPriceTask caches under this product id.
        return InAppManager.getPriceTextFromCache(mProductId);
    }
}
