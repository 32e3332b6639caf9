// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

/**
 * Builds the parameters that carry a purchase token: e(token) then b() to acknowledge, f(token)
 * then c() to consume, d() then a() to query purchases.
 */
public final class a_2 {
    String token;

    public a_2 e(String token) {
        this.token = token;
        return this;
    }

    public a_2 f(String token) {
        this.token = token;
        return this;
    }

    public a_2 d() {
        return this;
    }

    public b_2 b() {
        return new b_2(token);
    }

    public o_2 c() {
        return new o_2(token);
    }

    public a_2 a() {
        return this;
    }
}
