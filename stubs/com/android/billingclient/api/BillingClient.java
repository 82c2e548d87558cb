// Stand-in for Google Play Billing's com.android.billingclient.api.BillingClient (the library is not served).
// A plain client on this machine: it connects, owns no purchases and knows no products, so every query
// answers "unpaid" and a purchase flow cannot start (ITEM_UNAVAILABLE). It calls nothing outside.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Unlike the Play library, this client never calls onBillingServiceDisconnected, and its
 * connection never drops on its own.
 */
public abstract class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract void queryPurchasesAsync(String skuType, PurchasesResponseListener listener);

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public static final class Builder {
        PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() never throws, while the Play library's build() rejects a
         * missing purchases listener or pending purchases that were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new LocalClient(listener);
        }
    }

    /** The local client: answers on the main thread like the real one. */
    static final class LocalClient extends BillingClient {
        final PurchasesUpdatedListener listener;
        final Handler handler = new Handler(Looper.getMainLooper());
        boolean ready;

        LocalClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(final BillingClientStateListener stateListener) {
            handler.post(() -> {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            });
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "no products on this machine");
        }

        @Override
        public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
            handler.post(() -> responseListener.onQueryPurchasesResponse(
                    new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""),
                    new ArrayList<Purchase>()));
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
            handler.post(() -> responseListener.onSkuDetailsResponse(
                    new BillingResult(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED, ""),
                    new ArrayList<SkuDetails>()));
        }
    }
}
