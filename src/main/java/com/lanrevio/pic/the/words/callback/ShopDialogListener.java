/*
 * Reports the product id of the shop row the user tapped.
 */
package com.lanrevio.pic.the.words.callback;

public interface ShopDialogListener
{
    void onInAppItemClicked(String productId);
}
