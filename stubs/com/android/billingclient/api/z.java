// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Product details query: new z(), a(products), then new z(builder). */
public final class z {
    List products = new ArrayList();

    public z() {
    }

    public z(z builder) {
        products = new ArrayList(builder.products);
    }

    public z a(List products) {
        this.products = products;
        return this;
    }
}
