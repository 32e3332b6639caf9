// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase: a() order id, b() product ids, c() state (1 purchased), d() token, e() acknowledged. */
public final class w {
    final String orderId;
    final String productId;
    final String token;
    boolean acknowledged;

    w(String orderId, String productId, String token) {
        this.orderId = orderId;
        this.productId = productId;
        this.token = token;
    }

    public String a() {
        return orderId;
    }

    public List b() {
        return Collections.singletonList(productId);
    }

    public int c() {
        // Always purchased here, while the Play client's purchases can also be pending.
        return 1;
    }

    public String d() {
        return token;
    }

    public boolean e() {
        return acknowledged;
    }
}
