// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Consume parameters: the purchase token. */
public final class o_2 {
    final String token;

    o_2(String token) {
        this.token = token;
    }
}
