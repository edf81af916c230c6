// Stand-in for Google Play Billing (not on Maven Central): QueryProductDetailsParams.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {

    private QueryProductDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> productList;

        public Builder setProductList(List<Product> productList) {
            this.productList = productList;
            return this;
        }

        public QueryProductDetailsParams build() {
            if (productList == null || productList.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            // The list is checked but not kept, unlike the library, whose params carry the
            // products into the query.
            return new QueryProductDetailsParams();
        }
    }

    public static final class Product {

        private Product() {
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String productId;
            private String productType;

            public Builder setProductId(String productId) {
                this.productId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                this.productType = productType;
                return this;
            }

            public Product build() {
                if (productId == null || productType == null) {
                    throw new IllegalArgumentException("Product id and product type are required.");
                }
                return new Product();
            }
        }
    }
}
