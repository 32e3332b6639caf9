// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Acknowledge parameters: the purchase token. */
public final class b_2 {
    final String token;

    b_2(String token) {
        this.token = token;
    }
}
