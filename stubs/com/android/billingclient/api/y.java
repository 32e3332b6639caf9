// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import java.util.List;

/** Receives the result of a billing flow and its purchases. */
public interface y {
    void z(n_2 result, List purchases);
}
