/*
 * Runs the unlock screen for one in-app product, identified by productId. onCreate builds a
 * BillingClient and connects it. Once connected, restorePurchases looks for an existing purchase
 * of the product. If none is found, queryProductDetails fetches the product and launchPurchaseFlow
 * opens the purchase screen. The purchase result comes back through the client listener to
 * handlePurchase. Both the restore path and the new-purchase path set the purchased flag in
 * AppPreferences, hide the progress bar and show a dialog whose OK button leads to MainActivity.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;

import dordelin.alldict.com.R;

import util.AppPreferences;
import util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class BillingActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by every billing method, so none of them may run before
     * onCreate.
     */
    private BillingClient billingClient;
    /**
     * Hidden only after a purchase is confirmed or restored; on any failure path it stays visible.
     */
    private ProgressBar progressBar;

    private final String publicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
    /**
     * Used both to request product details and to recognise this product's purchases through
     * b().contains(productId).
     */
    private final String productId = "dordelin.alldict.frpl.buy";

    /**
     * Because resolveRefs is true, attribute references are followed, so data holds the final
     * colour value; if the attribute is not found, data keeps its default of 0.
     */
    private int resolveThemeColor(int attr) {
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(attr, tv, true);
        return tv.data;
    }

    /**
     * CLEAR_TOP removes any activities above an existing MainActivity in the task. finish() closes
     * this screen so that Back does not return to it.
     */
    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        finish();
        startActivity(intent);
    }

    /**
     * Used on both the new-purchase and restore paths. Pressing OK leads to navigateToMain.
     */
    private void showPurchaseDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity.this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                navigateToMain();
            }
        });
        AlertDialog dialog = builder.create();
        // The positive button only exists once the dialog is shown, so its colour is set in the
        // show callback rather than before show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ResourceHelper.getColor(BillingActivity.this, R.color.colorPrimary));
            }
        });
        dialog.show();
    }

    /**
     * Requests details for exactly one INAPP product. Only the first returned entry is used.
     */
    void queryProductDetails() {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new S0.e_2() {
            @Override
            public void a(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                // On a non-OK c() or an empty list, the method only logs. No purchase flow starts
                // and the progress bar keeps spinning.
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                    List<ProductDetails> productDetails = productDetailsResult.a();
                    if (productDetails != null && !productDetails.isEmpty()) {
                        launchPurchaseFlow(productDetails.get(0));
                    } else {
                        Log.e("BillingActivity", "Product details list is empty");
                    }
                } else {
                    Log.e("BillingActivity", "Failed to get product details: " + billingResult.a());
                }
            }
        });
    }

    /**
     * The return value only says whether the flow could start. The purchase outcome arrives later
     * through the listener set in onCreate.
     */
    void launchPurchaseFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Must run with this activity as host, because the billing UI is launched on top of it.
        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        if (billingResult.c() != BillingClient.BillingResponseCode.OK) {
            Log.e("BillingActivity", "Failed to launch billing flow: " + billingResult.a());
        }
    }

    /**
     * An OK result starts the restore-then-buy chain. Any other result stops here with nothing
     * logged.
     */
    void connectBillingClient() {
        billingClient.startConnection(new S0.d_2() {
            @Override
            public void a(BillingResult billingResult) {
                if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            // Reconnect whenever the billing service drops the connection
            @Override
            public void b() {
                connectBillingClient();
            }
        });
    }

    /**
     * Acts only when c() equals PURCHASED; any other state is ignored. When f() is false, the
     * purchase is acknowledged with params built from d(), and the unlock happens only if that
     * call's result is OK. When f() is true, the unlock happens at once.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.c() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.f()) {
                S0.a_2 acknowledgePurchaseParams = S0.a_2.b()
                        .b(purchase.d())
                        .a();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                        if (purchase.b().contains(productId)) {
                            // Billing callbacks are not guaranteed to run on the main thread, so
                            // the preference write, the dialog and the view change are posted
                            // through runOnUiThread.
                            runOnUiThread(() -> {
                                AppPreferences.getInstance(BillingActivity.this).setPurchased(true);
                                showPurchaseDialog(getString(R.string.destination_title));
                                progressBar.setVisibility(View.GONE);
                            });
                        }
                    } else {
                        Log.e("BillingActivity", "Failed to acknowledge purchase: " + billingResult.a());
                    }
                });
            } else {
                if (purchase.b().contains(productId)) {
                    runOnUiThread(() -> {
                        AppPreferences.getInstance(BillingActivity.this).setPurchased(true);
                        showPurchaseDialog(getString(R.string.destination_title));
                        progressBar.setVisibility(View.GONE);
                    });
                }
            }
        }
    }

    /**
     * If the client is not connected, this logs and returns, and neither the restore nor the
     * purchase flow starts.
     */
    void restorePurchases() {
        if (!billingClient.isReady()) {
            Log.e("BillingActivity", "BillingClient is not ready");
            return;
        }

        S0.h_2 queryPurchasesParams = S0.h_2.a()
                .b(BillingClient.ProductType.INAPP)
                .a();

        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchases) -> {
            if (billingResult.c() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && !purchases.isEmpty()) {
                    Log.d("BillingActivity", "IN APP SUCCESS RESTORE: " + purchases.size() + " purchases found");
                    // The first purchase whose b() contains productId and whose c() is PURCHASED
                    // unlocks the app. The return exits the callback, which skips the
                    // queryProductDetails call below. Restored purchases are not passed through
                    // handlePurchase.
                    for (Purchase purchase : purchases) {
                        if (purchase.b().contains(productId) && purchase.c() == Purchase.PurchaseState.PURCHASED) {
                            runOnUiThread(() -> {
                                AppPreferences.getInstance(BillingActivity.this).setPurchased(true);
                                showPurchaseDialog(getString(R.string.destination_restore));
                                progressBar.setVisibility(View.GONE);
                            });
                            return;
                        }
                    }
                    // Reached when purchases exist but none matches the product in the PURCHASED
                    // state, so the user is offered a new purchase.
                    queryProductDetails();
                } else {
                    queryProductDetails();
                }
            } else {
                Log.e("BillingActivity", "Failed to query purchases: " + billingResult.a());
                // A failed query also falls back to offering a purchase.
                queryProductDetails();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setNavigationBarColor(resolveThemeColor(R.attr.navigationBarColor));
        getWindow().setStatusBarColor(resolveThemeColor(R.attr.colorPrimaryDark));
        toolbar.setLogo(R.drawable.donate);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.progressBar);

        // The listener receives the results of launchBillingFlow. When c() is not OK or the list
        // is null, the batch is dropped. Otherwise each purchase goes to handlePurchase.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .b()
                                .build()
                )
                .setListener((billingResult, purchases) -> {
                    if (billingResult.c() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                })
                .build();

        // Called last, so that progressBar and billingClient are both assigned before any callback
        // can use them.
        connectBillingClient();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow only closes this screen; it does not route to MainActivity the
        // way the dialog does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
