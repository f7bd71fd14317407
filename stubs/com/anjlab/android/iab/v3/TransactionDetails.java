// Stand-in for anjlab billing's TransactionDetails: only the order id.
package com.anjlab.android.iab.v3;

public class TransactionDetails
{
    public final String orderId;

    TransactionDetails(String orderId)
    {
        this.orderId = orderId;
    }
}
