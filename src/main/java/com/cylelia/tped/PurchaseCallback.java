/*
 * Takes the result of a billingClient.a call for one purchase item; when its a() is 0 it passes
 * the saved list and item to consumePurchase. In mode 0 the owner is a BillingListener and its
 * activity is used; in any other mode the owner is the TpedActivity itself.
 */
package com.cylelia.tped;

import com.android.billingclient.api.w;

import java.util.List;

final class PurchaseCallback implements com.android.billingclient.api.c_2 {
	public final int mode;
	final Object owner;
	final List purchases;
	final w purchase;

	public PurchaseCallback(Object owner, List purchases, com.android.billingclient.api.w purchase, int mode) {
		super();
		this.mode = mode;
		this.owner = owner;
		this.purchases = purchases;
		this.purchase = purchase;
	}

	@Override
	public void a(com.android.billingclient.api.n_2 billingResult) {
		 switch (mode) {
		 	case 0:
		if (billingResult.a() == 0) {
			TpedActivity.consumePurchase(((BillingListener) owner).activity, purchases, purchase);
		}
			break;
		 	
		 	default:
				if (billingResult.a() == 0) {
					TpedActivity.consumePurchase((TpedActivity) owner, purchases, purchase);
				}
			 break;
		 	}
	}


}
