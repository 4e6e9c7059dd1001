// Play Billing stand-in: b() product ids, c() state, d() token, f() acknowledged.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState { int PURCHASED = 1; }

    private final String productId;
    private final String token;
    private final int state;
    boolean acknowledged;

    /**
     * Built from fields here, whereas Play Billing builds a Purchase from JSON and a signature.
     */
    public Purchase(String productId, String token, int state, boolean acknowledged) {
        this.productId = productId;
        this.token = token;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    public List<String> b() { return List.of(productId); }

    public int c() { return state; }

    public String d() { return token; }

    public boolean f() { return acknowledged; }
}
