/*
 * Handles a billing callback. When the result's a() is 0, it finds the matching entry in
 * purchases, records a trans2 row and opens InfoActivity for a result. Any other code does
 * nothing.
 */
package com.cylelia.tped;

import android.content.ContentValues;
import android.content.Intent;

import app.tkd.data.ContentOps;
import app.tkd.data.Trans2Table;

import com.android.billingclient.api.w;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class PurchaseListener implements com.android.billingclient.api.p_2 {
	final TpedActivity activity;
	final List purchases;

	PurchaseListener(TpedActivity paramTpedActivity, List paramList) {
		this.activity = paramTpedActivity;
		this.purchases = paramList;
	}

	@Override
	public final void a(com.android.billingclient.api.n_2 paramResult, String paramString) {
		if (paramResult.a() != 0)
			return;
		w localPurchase = null;
		// Later matches overwrite earlier ones, so the last w whose d() equals paramString is
		// used.
		for (w candidate : (List<w>) this.purchases) {
			if (candidate.d().equals(paramString))
				localPurchase = candidate;
		}
		if (paramResult.a() == 0) {
			String sku = (String) localPurchase.b().get(0);
			// The first b() value's position in skuList becomes (index + 1) * 100. Index 0 gives
			// 100, index 2 gives 300, and a value not in the list gives 0.
			String str1 = String.valueOf((this.activity.skuList.indexOf(sku) + 1) * 100);
			String str2 = localPurchase.a();
			Intent localIntent = new Intent(this.activity, InfoActivity.class);
			int i = 500;
			try {
				i = Integer.parseInt(str1);
			} catch (Exception localException) {
			}
			localIntent.putExtra("pred", i);
			Date localDate = new Date();
			String str4 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(localDate);
			ContentValues localContentValues = new ContentValues();
			localContentValues.put("aid", str2);
			localContentValues.put("adate", str4);
			// distance stores twice the pred value, e.g. 200 for index 0.
			localContentValues.put("distance", Integer.valueOf(i * 2));
			ContentOps.insert(Trans2Table.CONTENT_URI, localContentValues);
			// InfoActivity's answer comes back to the activity under request code 2020.
			this.activity.startActivityForResult(localIntent, 2020);
		}
	}
}
