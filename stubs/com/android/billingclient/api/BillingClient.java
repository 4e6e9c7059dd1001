// Play Billing stand-in: its store of in-app purchases starts empty and no method fills it, so it
// answers unpaid; only tests add to it, and drop the connection.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import S0.*;

public class BillingClient {

    public static final List<Purchase> purchases = new ArrayList<>();
    private static final BillingResult OK_RESULT = new BillingResult(BillingResponseCode.OK, "");

    public interface ProductType { String INAPP = "inapp"; }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BiConsumer<BillingResult, List<Purchase>> listener;
    private d_2 connection;
    private boolean ready;

    public static BillingClient newBuilder(Context context) { return new BillingClient(); }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params) { return this; }

    public BillingClient setListener(BiConsumer<BillingResult, List<Purchase>> listener) { this.listener = listener; return this; }

    public BillingClient build() { return this; }

    public void startConnection(d_2 connection) {
        this.connection = connection;
        handler.post(() -> {
            ready = true;
            connection.a(OK_RESULT);
        });
    }

    public void disconnect() {
        ready = false;
        handler.post(connection::b);
    }

    public boolean isReady() { return ready; }

    public void queryPurchasesAsync(h_2 params, BiConsumer<BillingResult, List<Purchase>> listener) {
        List<Purchase> found = List.copyOf(purchases);
        handler.post(() -> listener.accept(OK_RESULT, found));
    }

    /**
     * Returns details for every requested id, even unknown ones, whereas Play Billing returns only
     * products it knows.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, e_2 listener) {
        List<ProductDetails> details = params.products.stream().map(product -> new ProductDetails(product.productId)).toList();
        handler.post(() -> listener.a(OK_RESULT, new QueryProductDetailsResult(details)));
    }

    /**
     * Play Billing shows the purchase screen, but this stub only logs and posts a USER_CANCELED
     * result with null purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.i("BillingClient", "Purchase flow of " + params.products.get(0).details.productId() + " cancelled");
        handler.post(() -> listener.accept(new BillingResult(BillingResponseCode.USER_CANCELED, "Cancelled"), null));
        return OK_RESULT;
    }

    public void acknowledgePurchase(a_2 params, Consumer<BillingResult> listener) {
        Optional<Purchase> held = purchases.stream().filter(purchase -> purchase.d().equals(params.token)).findFirst();
        held.ifPresent(purchase -> purchase.acknowledged = true);
        BillingResult result = held.isPresent() ? OK_RESULT : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned");
        handler.post(() -> listener.accept(result));
    }
}
