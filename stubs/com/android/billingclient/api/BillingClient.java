// Stand-in for Google Play Billing (com.android.billingclient:billing 5-7, not on Maven Central): BillingClient.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A billing client with no store behind it: it connects, sells no product and owns none. Only a
 * test's own call to deliverTestPurchase hands the app a purchase.
 */
public class BillingClient {

    /**
     * Only four codes are declared here; the library defines more, such as ERROR and
     * SERVICE_UNAVAILABLE.
     */
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static PurchasesUpdatedListener latestListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchases) {
                throw new IllegalArgumentException("A purchases listener and enablePendingPurchases() are required.");
            }
            latestListener = listener;
            return new BillingClient();
        }
    }

    /**
     * Always reports OK and never disconnects, unlike the library, which binds to the Play Store
     * service and can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** No product is sold here, so the answer is always an empty list. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>()));
    }

    /**
     * No purchase screen is shown, as the library would show one; a non-empty list always gives
     * ITEM_UNAVAILABLE.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
    }

    /**
     * Stand-in only, for tests: the latest client's listener receives a completed purchase of
     * productId on the main looper, as after a paid billing flow.
     */
    public static void deliverTestPurchase(String productId, String purchaseToken) {
        PurchasesUpdatedListener listener = latestListener;
        Purchase purchase = new Purchase(Collections.singletonList(productId), purchaseToken, Purchase.PurchaseState.PURCHASED);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase)));
    }
}
