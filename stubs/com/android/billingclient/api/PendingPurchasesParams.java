// Play Billing stand-in.
package com.android.billingclient.api;

/**
 * newBuilder() returns the params object itself, unlike Play Billing, which returns a separate
 * Builder.
 */
public class PendingPurchasesParams {

    public static PendingPurchasesParams newBuilder() { return new PendingPurchasesParams(); }

    public PendingPurchasesParams b() { return this; }

    public PendingPurchasesParams build() { return this; }
}
