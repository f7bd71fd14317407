package com.lanrevio.pic.the.words.task;

import android.os.AsyncTask;

import com.lanrevio.pic.the.words.callback.ConsumeInAppListener;
import com.lanrevio.pic.the.words.manager.InAppManager;
import com.lanrevio.pic.the.words.model.inapp.InAppConsumeResult;

import java.lang.ref.WeakReference;

/**
 * Consumes a purchase off the main thread. It expects the product id first and the transaction
 * details second; fewer parameters throw ArrayIndexOutOfBoundsException.
 */
public class ConsumeInAppTask extends AsyncTask<String, Void, InAppConsumeResult>
{
    /**
     * Weak reference, so a pending task does not keep the listener alive.
     */
    private WeakReference<ConsumeInAppListener> mConsumeInAppListenerWeakRef;

    /**
     * Instantiates a new consume app task
     *
     * @param consumeInAppListener consume app listener
     */
    public ConsumeInAppTask(ConsumeInAppListener consumeInAppListener)
    {
        mConsumeInAppListenerWeakRef = new WeakReference<>(consumeInAppListener);
    }

    @Override
    protected InAppConsumeResult doInBackground(String... strings)
    {
        // Read parameters
        String productId = strings[0];
        String transactionDetails = strings[1];

        // Call the listener to consume the purchase
        boolean isConsume = false;
        if (checkListener())
        {
            // Called on the worker thread, so consumePurchase must accept being run off the main
            // thread.
            isConsume = mConsumeInAppListenerWeakRef.get().consumePurchase(productId);
        }
        return new InAppConsumeResult(isConsume, productId, transactionDetails);
    }

    @Override
    protected void onPostExecute(InAppConsumeResult inAppConsumeResult)
    {
        super.onPostExecute(inAppConsumeResult);

        // Local state changes only when the store consume succeeded. A failed consume notifies
        // nobody.
        if (inAppConsumeResult.isConsume())
        {
            // Runs even if the listener is gone, so the local record does not depend on the
            // listener surviving.
            InAppManager.consumeInApp(inAppConsumeResult.getProductId());
            if (checkListener())
            {
                mConsumeInAppListenerWeakRef.get().onPurchaseConsumed(inAppConsumeResult);
            }
        }
    }

    /**
     * Check if listener is still available
     *
     * @return true if the listener isn't null and the object inside the listener isn't null, false otherwise
     */
    private boolean checkListener()
    {
        return mConsumeInAppListenerWeakRef != null && mConsumeInAppListenerWeakRef.get() != null;
    }
}
