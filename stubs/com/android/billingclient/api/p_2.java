// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Told when a consume has finished, with the purchase token. */
public interface p_2 {
    void a(n_2 result, String token);
}
