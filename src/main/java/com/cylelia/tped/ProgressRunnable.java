/*
 * Dismisses a progress dialog and starts a document picker for a result. run may be called from
 * any thread, because both steps are posted to the activity's UI thread through runOnUiThread. The
 * picker's answer comes back to the activity under the request code chosen here.
 */
package com.cylelia.tped;

import android.app.ProgressDialog;
import android.content.Intent;

/**
 * Runs behind the export (mode 0) and import (mode 1) progress dialogs: it closes the dialog and
 * asks the system's document picker for the file to write (request code 6) or to read (request
 * code 7). TpedActivity.onActivityResult then copies the database.
 */
final class ProgressRunnable implements Runnable {
	public final int mode;
	final SettingsClickListener listener;
	final ProgressDialog progress;

	ProgressRunnable(SettingsClickListener listener, ProgressDialog progress, int mode) {
		this.mode = mode;
		this.listener = listener;
		this.progress = progress;
	}

	@Override
	public void run() {
		final TpedActivity activity = listener.activity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				Intent intent;
				// Any mode other than 0 is handled as an import.
				if (mode == 0) {
					intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
					// Export offers tkd.db as the suggested name of the file to create.
					intent.putExtra(Intent.EXTRA_TITLE, "tkd.db");
				} else {
					intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				}
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				activity.startActivityForResult(intent, mode == 0 ? 6 : 7);
			}
		});
	}
}
