/*
 * Adds in-app purchases on top of BaseActivity through an anjlab BillingProcessor, created in
 * onCreate with the key from InAppManager and released in onDestroy. Purchase, consume and
 * price-listing calls do anything only after onBillingInitialized sets the ready flag.
 * showStoreDialog starts a price task and shows a ShopDialog tagged "dialog_shop", which is
 * refreshed when prices arrive. A bought product closes the dialog, shows the loading view and
 * starts a consume task with the product and order ids; onPurchaseConsumed hides the loading view.
 * The empty share callbacks exist only to satisfy the ShareListener cast in BaseActivity.onCreate.
 */
package com.lanrevio.pic.the.words.activity;

import android.content.Intent;
import android.os.Bundle;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.lanrevio.pic.the.words.callback.ConsumeInAppListener;
import com.lanrevio.pic.the.words.callback.GetInAppPriceListener;
import com.lanrevio.pic.the.words.callback.ShareListener;
import com.lanrevio.pic.the.words.callback.ShopDialogListener;
import com.lanrevio.pic.the.words.dialog.ShopDialog;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.manager.SoundManager;
import com.lanrevio.pic.the.words.model.inapp.InAppConsumeResult;
import com.lanrevio.pic.the.words.task.ConsumeInAppTask;
import com.lanrevio.pic.the.words.task.GetInAppPriceTask;

import java.util.ArrayList;
import java.util.List;

public class InAppActivity extends BaseActivity implements BillingProcessor.IBillingHandler,
                                                                   ConsumeInAppListener,
                                                                   GetInAppPriceListener,
                                                                   ShopDialogListener,
                                                                   ShareListener {

    private BillingProcessor mBillingProcessor;

    /**
     * False until onBillingInitialized. Before that, purchase does nothing, consumePurchase
     * returns false and getPurchaseListingDetails returns null.
     */
    private boolean mReadyToPurchase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity is the billing handler, so all purchase and error callbacks come back
        // here.
        mBillingProcessor = new BillingProcessor(this, InAppManager.getGGKey(), this);
    }

    @Override
    protected void onDestroy() {
        if (mBillingProcessor != null) {
            // Released before super.onDestroy so the billing connection does not outlive the
            // activity.
            mBillingProcessor.release();
        }

        super.onDestroy();
    }

    public void showStoreDialog() {
        // The dialog opens at once; prices fill in later through onGetInAppPriceFinished.
        new GetInAppPriceTask(this).execute();

        ShopDialog shopDialog = ShopDialog.newInstance();
        shopDialog.show(getFragmentManager(), "dialog_shop");
    }

    public void purchase(String productId) {
        // A click before billing is ready is dropped without any message.
        if (mBillingProcessor != null && mReadyToPurchase) {
            mBillingProcessor.purchase(this, productId);
        }
    }

    @Override
    public void onInAppItemClicked(String productId) {
        purchase(productId);
    }

    @Override
    public boolean consumePurchase(String productId) {
        // Short-circuits to false without touching the processor when billing is not ready.
        return (mBillingProcessor != null && mReadyToPurchase && mBillingProcessor.consumePurchase(productId));
    }

    @Override
    public void onPurchaseConsumed(InAppConsumeResult inAppConsumeResult) {
        dismissLoadingView();
    }

    @Override
    public List<SkuDetails> getPurchaseListingDetails(ArrayList<String> productIdArrayList) {
        // Returns null when billing is not ready, so the caller has to handle null.
        return (mBillingProcessor != null && mReadyToPurchase) ? mBillingProcessor.getPurchaseListingDetails(productIdArrayList) : null;
    }

    @Override
    public void onGetInAppPriceFinished() {
        // Found by the tag used in showStoreDialog; null if the dialog was closed meanwhile.
        ShopDialog storeDialog = (ShopDialog) getFragmentManager().findFragmentByTag("dialog_shop");

        if (storeDialog != null) {
            storeDialog.updatePrice();
        }
    }

    /*===========================*/
    /*===Activity Methodes===*/
    /*===========================*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor gets the first chance at each result. Only results it does not
        // handle reach BaseActivity's Facebook and Twitter handling.
        if (!mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*===========================*/
    /*===Billing Processor Callback===*/
    /*===========================*/
    @Override
    public void onProductPurchased(String productId, TransactionDetails transactionDetails) {

        // The loading view stays up until onPurchaseConsumed dismisses it.
        showLoadingView();

        ShopDialog storeDialog = (ShopDialog) getFragmentManager().findFragmentByTag("dialog_shop");

        if (storeDialog != null) {
            SoundManager.getInstance().playEvtClosePopup();
            // Allowing state loss avoids an IllegalStateException when this callback arrives after
            // the activity has saved its state.
            storeDialog.dismissAllowingStateLoss();
        }

        // The product id and order id are passed to the task as two varargs strings, in that
        // order.
        new ConsumeInAppTask(this).execute(productId, transactionDetails.orderId);
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
        // The single place that enables purchase, consume and listing calls.
        mReadyToPurchase = true;
    }

    /**
     * Empty implementations: the class implements ShareListener so the cast in
     * BaseActivity.onCreate succeeds, and share success has no effect here.
     */
    @Override
    public void onFacebookShareSuccess() {

    }

    @Override
    public void onTwitterShareSuccess() {

    }
}
