// Stand-in for com.google.android.gms.analytics.ecommerce.ProductAction: the action of an
// enhanced-ecommerce hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The real class has more action constants and setters such as revenue and checkout step.
 */
public class ProductAction {
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        params.put("&ti", transactionId);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
