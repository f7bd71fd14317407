// Stand-in for anjlab billing's SkuDetails. The BillingProcessor stand-in lists no prices, so none is made.
package com.anjlab.android.iab.v3;

public class SkuDetails
{
    public String productId;
    public String currency;
    public Double priceValue;
    public String priceText;
}
