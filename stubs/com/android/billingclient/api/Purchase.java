// Stand-in for Google Play Billing (not on Maven Central): Purchase.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    /**
     * Only PURCHASED is declared here; the library also has PENDING and UNSPECIFIED_STATE.
     */
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final List<String> products;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(List<String> products, String purchaseToken, int purchaseState) {
        this.products = products;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
