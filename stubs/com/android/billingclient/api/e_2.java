// Stand-in (stubs/) for the Play billing client under the short names this app calls; not the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The billing client. It answers unpaid: setup succeeds, a product query returns products made
 * from the asked ids, a purchase query returns the purchases still owned (none unless a test paid),
 * and a billing flow ends with USER_CANCELED and no purchase. Only a test's own call to
 * payNextFlowForTest makes the next flow end in a purchase, which acknowledge and consume then act
 * on.
 */
public final class e_2 {
    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private static boolean payNextFlow;
    private static int orderCount;

    final y purchasesListener;
    /**
     * Purchases live only in this object, so a newly built client owns none, while the Play
     * client's purchase query answers from the user's account.
     */
    final List<w> owned = new ArrayList<>();

    e_2(y purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static d_2 e(Context context) {
        return new d_2();
    }

    /** For tests only: the next billing flow ends in a purchase of the product it names. */
    public static void payNextFlowForTest() {
        payNextFlow = true;
    }

    /** Starts the connection. */
    public void h(g_2 listener) {
        listener.a(new n_2(OK));
    }

    /** Ends the connection. */
    public void c() {
    }

    /** Queries product details. */
    public void f(z params, x listener) {
        ArrayList<u> details = new ArrayList<>();
        for (Object product : params.products) {
            // Every asked id gets details here, while the Play client leaves out ids it does not
            // know.
            details.add(new u(((i_2) product).productId));
        }
        listener.c(new n_2(OK), details);
    }

    /** Queries the purchases owned. */
    public void g(a_2 params, v listener) {
        listener.b(new n_2(OK), new ArrayList<>(owned));
    }

    /** Launches a billing flow; its result goes to the client's purchase listener. */
    public n_2 d(Activity activity, m_2 params) {
        List<w> purchases = new ArrayList<>();
        n_2 result = new n_2(USER_CANCELED);
        if (payNextFlow && !params.products.isEmpty()) {
            payNextFlow = false;
            orderCount++;
            String productId = ((i_2) params.products.get(0)).details.productId;
            w purchase = new w("GPA.stand-in-" + orderCount, productId, "token-" + orderCount);
            owned.add(purchase);
            purchases.add(purchase);
            result = new n_2(OK);
        }
        // The listener runs before this returns, and the flow's outcome is returned too, while the
        // Play client returns only whether the flow launched and reports the outcome later.
        purchasesListener.z(result, purchases);
        return result;
    }

    /** Acknowledges an owned purchase. */
    public void a(b_2 params, c_2 listener) {
        w purchase = find(params.token);
        if (purchase != null) purchase.acknowledged = true;
        listener.a(new n_2(purchase != null ? OK : ITEM_NOT_OWNED));
    }

    /** Consumes an owned purchase, which is then no longer owned. */
    public void b(o_2 params, p_2 listener) {
        w purchase = find(params.token);
        if (purchase != null) owned.remove(purchase);
        listener.a(new n_2(purchase != null ? OK : ITEM_NOT_OWNED), params.token);
    }

    private w find(String token) {
        for (w purchase : owned) {
            if (purchase.token.equals(token)) return purchase;
        }
        return null;
    }
}
