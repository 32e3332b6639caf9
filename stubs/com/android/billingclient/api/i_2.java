// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/**
 * Builds a product for a details query (d(id), e(), b()) and the product entry of a billing flow
 * (c(details), a()); both builds return the builder itself.
 */
public final class i_2 {
    String productId;
    u details;

    public i_2 d(String productId) {
        this.productId = productId;
        return this;
    }

    public i_2 e() {
        return this;
    }

    public i_2 b() {
        return this;
    }

    public i_2 c(u details) {
        this.details = details;
        return this;
    }

    public i_2 a() {
        // Builds with the details still null, while the Play client's builder throws then.
        return this;
    }
}
