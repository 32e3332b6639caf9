// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Builder of the billing flow parameters: b(product entries), a() builds. */
public final class h_2 {
    List products = new ArrayList();

    public h_2 b(List products) {
        this.products = products;
        return this;
    }

    public m_2 a() {
        // Builds even with an empty list, while the Play client's builder throws then.
        return new m_2(products);
    }
}
