// Stand-in for com.google.android.gms.analytics.ecommerce.Product: the product fields of an
// enhanced-ecommerce hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * The real Product also sets brand, variant, position, coupon and custom dimensions or metrics;
 * only these five fields exist here.
 */
public class Product {
    private final Map<String, String> values = new HashMap<>();

    public Product setId(String id) {
        values.put("id", id);
        return this;
    }

    public Product setName(String name) {
        values.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        values.put("ca", category);
        return this;
    }

    public Product setPrice(double price) {
        values.put("pr", String.valueOf(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        values.put("qt", String.valueOf(quantity));
        return this;
    }

    /** The hit parameters for this product under a prefix such as "&pr1". */
    public Map<String, String> build(String prefix) {
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            params.put(prefix + entry.getKey(), entry.getValue());
        }
        return params;
    }
}
