// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.List;

/** Receives the answer to a purchase query. */
public interface v {
    void b(n_2 result, List purchases);
}
