/*
 * Handles the billing client's callbacks for TpedActivity. a() checks the setup result, c() stores
 * the product list and starts a query on billingClient.g, and b() works through the purchase items
 * that come back. Each item whose c() is 1 ends in TpedActivity.consumePurchase, either directly
 * or after a billingClient.a call.
 */
package com.cylelia.tped;

import android.app.AlertDialog;

import com.android.billingclient.api.w;

import java.util.ArrayList;
import java.util.List;

final class BillingListener implements  
		com.android.billingclient.api.v, 
		com.android.billingclient.api.x,
		com.android.billingclient.api.g_2 {
	final TpedActivity activity;

	public BillingListener(TpedActivity activity) {
		this.activity = activity;
	}

	@Override 
	public void b(com.android.billingclient.api.n_2 billingResult, List purchases) {
		// Nothing is done unless the result's a() is 0 and a list is present.
		if (billingResult.a() == 0
				&& purchases != null) {
			for (w purchase : (List<w>) purchases) {
				// 購入済みのもののみ処理
				if (purchase.c() == 1) {
					// Items whose e() is false first go through billingClient.a. PurchaseCallback
					// in mode 0 then consumes them only if that call's own result a() is 0.
					if (!purchase.e()) {
						// 未承認なら承認後に消費
						com.android.billingclient.api.a_2 ackBuilder = new com.android.billingclient.api.a_2();
						ackBuilder.e(purchase.d());
						com.android.billingclient.api.b_2 acknowledgePurchaseParams = ackBuilder.b();

						activity.billingClient.a(acknowledgePurchaseParams,
								new PurchaseCallback(this, purchases, purchase, 0));
					} else {
						TpedActivity.consumePurchase(activity, purchases, purchase);
					}
				}
			}
		}
	}

	@Override
	public void a(com.android.billingclient.api.n_2 billingResult) {
		if (billingResult.a() == 0) {
			activity.queryPurchases();
		} else {
			// A non-zero setup result shows an OK-only alert instead of querying purchases.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity);
			String messTitle = "購入システムセットアップエラー: ";
			String messDetail = "";
			builder.setMessage(messTitle + messDetail);
			builder.setNeutralButton("OK", null);
			builder.create().show();
		}
	}
		
	@Override
	public void c(
			com.android.billingclient.api.n_2 billingResult,
			ArrayList productDetailsList) {
			if (billingResult.a() == 0) {
				// purchaseList is replaced only on a zero result; SettingsClickListener mode 16
				// later picks its item from it by index.
				activity.purchaseList = productDetailsList;
				com.android.billingclient.api.e_2 billingClient = activity.billingClient;
				com.android.billingclient.api.a_2 queryPurchasesParams = 
						new com.android.billingclient.api.a_2();
				queryPurchasesParams.d();
					
				billingClient.g(
					queryPurchasesParams.a(),
					new BillingListener(activity)
				);
		}
	}
}
