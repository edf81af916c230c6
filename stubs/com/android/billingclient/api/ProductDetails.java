// Stand-in for Google Play Billing (not on Maven Central): ProductDetails.
package com.android.billingclient.api;

/**
 * Details of a product on sale. This stand-in sells nothing, so it never makes one.
 */
public abstract class ProductDetails {

    public abstract String getProductId();

    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public interface OneTimePurchaseOfferDetails {
        String getFormattedPrice();
    }
}
