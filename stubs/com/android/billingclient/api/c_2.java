// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Told when an acknowledge has finished. */
public interface c_2 {
    void a(n_2 result);
}
