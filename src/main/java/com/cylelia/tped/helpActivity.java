/*
 * Shows the bundled help: it sets the mainweb layout and loads helptped.html from the app's assets
 * into its WebView.
 */
package com.cylelia.tped;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class helpActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mainweb);

		// 対象となるファイルをロード
		final WebView webView = (WebView) findViewById(R.id.myWebVew);

		webView.loadUrl("file:///android_asset/helptped.html");

	}
}
