/*
 * Robolectric tests of BillingActivity run against the stub BillingClient, whose static purchases
 * list stands in for the store. Each test clears that list and the AppPreferences singleton, seeds
 * owned purchases, and then starts the activity. Stub callbacks are posted to the main looper, so
 * shown() idles it before it checks that the saved flag, the dialog and the progress bar agree.
 * Log lines from the stub and the activity show which purchase flows ran and which errors
 * occurred.
 */
package dordelin.alldict.com.base.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import dordelin.alldict.com.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    private static final String PRODUCT = "dordelin.alldict.frpl.buy";
    private static final int PURCHASED = Purchase.PurchaseState.PURCHASED;
    /**
     * Written out because the stub's PurchaseState defines only PURCHASED, which is 1.
     */
    private static final int PENDING = 2;

    @Before
    public void emptyStore() {
        // Static state outlives a single test, so a leftover singleton would keep an earlier
        // activity's context and leftover purchases would be restored.
        BillingClient.purchases.clear();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
    }

    private static Purchase purchase(String product, int state, boolean acknowledged) {
        // The token comes from the product id, so purchases of one product share a token, and the
        // stub's acknowledgePurchase marks the first stored purchase with that token.
        return new Purchase(product, "token-" + product, state, acknowledged);
    }

    private static BillingActivity start(Purchase... owned) {
        // Purchases are added before the activity is built because the stub's queryPurchasesAsync
        // copies the list at the moment it is called.
        BillingClient.purchases.addAll(List.of(owned));
        return Robolectric.buildActivity(BillingActivity.class).setup().get();
    }

    /** The dialog's message, or null; the saved flag and the hidden progress bar go with it. */
    private static String shown(BillingActivity activity) {
        // Runs the posted stub callbacks, such as the connection, query and acknowledge results,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        boolean purchased = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("purchased", false);
        assertEquals(purchased, dialog != null);
        assertEquals(purchased, !activity.findViewById(R.id.progressBar).isShown());
        return purchased ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static boolean logged(String message) {
        // Matches by prefix because the stub appends " cancelled" to its purchase-flow message.
        return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void opensAndBuysWhenOnlyAnotherOrAPendingProductIsOwnedThenUpCloses() {
        // Neither purchase counts as an owned PRODUCT, so the stub's cancelled flow for PRODUCT is
        // expected in the log and no dialog appears.
        BillingActivity activity = start(purchase("other", PURCHASED, true), purchase(PRODUCT, PENDING, false));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getLogo());
        assertNotEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(0xFF0D47A1, activity.getWindow().getStatusBarColor());
        assertEquals(0xFF263238, activity.getWindow().getNavigationBarColor());
        assertNull(shown(activity));
        assertTrue(logged("Purchase flow of " + PRODUCT));
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoresOwnedProductAndOkOpensMainScreen() {
        BillingActivity activity = start(purchase(PRODUCT, PURCHASED, true));
        assertEquals(activity.getString(R.string.destination_restore), shown(activity));
        Button ok = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getColor(R.color.colorPrimary), ok.getCurrentTextColor());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void purchaseUpdateIsAcknowledgedThenThanks() {
        BillingActivity activity = start();
        // This purchase is not in the stub's store, so acknowledging it returns ITEM_NOT_OWNED,
        // which produces the failure log checked below.
        activity.handlePurchase(purchase(PRODUCT, PURCHASED, false));
        activity.handlePurchase(purchase(PRODUCT, PENDING, true));
        assertNull(shown(activity));
        assertTrue(logged("Failed to acknowledge purchase"));
        activity.handlePurchase(purchase(PRODUCT, PURCHASED, true));
        assertEquals(activity.getString(R.string.destination_title), shown(activity));
        Purchase purchase = purchase(PRODUCT, PURCHASED, false);
        // Stored first so that the stub finds its token and sets the acknowledged flag, which f()
        // confirms at the end.
        BillingClient.purchases.add(purchase);
        activity.handlePurchase(purchase);
        shown(activity);
        // One dialog comes from the already acknowledged purchase and the other from this
        // acknowledgement succeeding.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(purchase.f());
    }

    @Test
    public void reconnectsWhenServiceDrops() {
        BillingActivity activity = start();
        ShadowLog.clear();
        // Clears the stub's ready flag and posts its disconnect callback, which shown() then runs.
        ReflectionHelpers.<BillingClient>getField(activity, "billingClient").disconnect();
        activity.restorePurchases();
        assertTrue(logged("BillingClient is not ready"));
        shown(activity);
        assertEquals(1, ShadowLog.getLogsForTag("BillingClient").size());
    }
}
