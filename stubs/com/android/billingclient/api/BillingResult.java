// Play Billing stand-in: c() the response code, a() the debug message.
package com.android.billingclient.api;

public record BillingResult(int c, String a) {
}
