// Stand-in for Google Play Billing 1.x Purchase (com.android.billingclient.api): the details of one
// purchase. Only tests build one (see BillingClient.setTestPurchase).
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String purchaseToken;

    public Purchase(String orderId, String packageName, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
