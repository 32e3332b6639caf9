/*
 * Closes dummyActivity when a dialog button is clicked. Any mode other than 0 first calls
 * onDialogConfirmed and cancels the dialog, while mode 0 only finishes.
 */
package com.cylelia.tped;

import android.content.DialogInterface;

/**
 * Closes dummyActivity from a dialog button.
 */
final class FinishDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	final dummyActivity activity;

	public FinishDialogListener(dummyActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (this.mode) {
		default:
			this.activity.onDialogConfirmed();
			dialog.cancel();
			this.activity.finish();
			return;
		case 0:
		}
		this.activity.finish();
	}
}
