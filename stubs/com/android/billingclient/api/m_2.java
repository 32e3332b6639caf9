// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** Billing flow parameters, built by a() then h_2. */
public final class m_2 {
    final List products;

    m_2(List products) {
        this.products = new ArrayList(products);
    }

    public static h_2 a() {
        return new h_2();
    }
}
