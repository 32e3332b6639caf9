// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/** Client builder: b() allows pending purchases, c(listener) takes the purchase listener, a() builds. */
public final class d_2 {
    y listener;

    public d_2 b() {
        return this;
    }

    public d_2 c(y listener) {
        this.listener = listener;
        return this;
    }

    public e_2 a() {
        // Builds even without b(), while the Play client's builder throws unless pending purchases
        // are allowed.
        return new e_2(listener);
    }
}
