// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Product details: b() is the product id. */
public final class u {
    final String productId;

    u(String productId) {
        this.productId = productId;
    }

    public String b() {
        return productId;
    }
}
