// Play Billing stand-in: a() the product details found.
package com.android.billingclient.api;

import java.util.List;

public record QueryProductDetailsResult(List<ProductDetails> a) {
}
