// Play Billing stand-in.
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    List<ProductDetailsParams> products;

    /**
     * newBuilder returns the params themselves, whereas Play Billing returns a separate Builder.
     */
    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products) { this.products = products; return this; }

    public BillingFlowParams build() { return this; }

    public static class ProductDetailsParams {

        ProductDetails details;

        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }

        public ProductDetailsParams setProductDetails(ProductDetails details) { this.details = details; return this; }

        public ProductDetailsParams build() { return this; }
    }
}
