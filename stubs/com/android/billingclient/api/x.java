// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.ArrayList;

/** Receives the answer to a product details query. */
public interface x {
    void c(n_2 result, ArrayList productDetails);
}
