// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** A billing result: a() is the response code, 0 for OK. */
public final class n_2 {
    final int code;

    n_2(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
