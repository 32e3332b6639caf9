// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Told when the connection setup has finished. */
public interface g_2 {
    void a(n_2 result);
}
