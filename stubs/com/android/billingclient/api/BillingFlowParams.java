// Stand-in for Google Play Billing 1.x BillingFlowParams (com.android.billingclient.api): the product
// id and type of one purchase flow.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final String sku;
    private final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String sku;
        private String skuType;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType);
        }
    }
}
