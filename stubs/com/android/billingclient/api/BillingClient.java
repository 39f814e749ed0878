// Stand-in for Google Play Billing 1.x BillingClient (com.android.billingclient.api): there is no
// Play Store here, so it answers "unpaid": the connection is set up, and a purchase flow ends with
// USER_CANCELED and no purchase. Only a test may set a purchase (setTestPurchase); the flow then
// ends with OK and that purchase, and consuming its token answers OK. Listeners are called on the
// main thread, as the real library does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponse() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * No null check on the listener; the real build() throws IllegalArgumentException without
         * one, while this stub fails only later, when a flow posts its result.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static Purchase testPurchase;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored; the real builder needs it to bind the Play Store billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: the purchase every later purchase flow returns (null: none, the flow is cancelled).
     */
    public static synchronized void setTestPurchase(Purchase purchase) {
        testPurchase = purchase;
    }

    private static synchronized Purchase getTestPurchase() {
        return testPurchase;
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = getTestPurchase();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null)
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                else
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        Purchase purchase = getTestPurchase();
        final int response = purchase != null && purchase.getPurchaseToken().equals(purchaseToken)
                ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(response, purchaseToken);
            }
        });
    }
}
