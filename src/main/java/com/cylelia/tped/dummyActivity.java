package com.cylelia.tped;

import android.app.Activity;
import android.os.Bundle;

/**
 * Finishes inside onCreate, so starting it shows nothing and returns at once.
 */
public class dummyActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.finish();
	}

	/** Called by FinishDialogListener before it finishes this activity; nothing else is kept. */
	void onDialogConfirmed() {
	}
}
