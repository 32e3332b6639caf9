package com.cylelia.tped;

import android.content.DialogInterface;

/**
 * Closes dummyActivity from a dialog button.
 */
final class FinishDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	final dummyActivity activity;

	public FinishDialogListener(dummyActivity paramDummyActivity, int paramInt) {
		this.mode = paramInt;
		this.activity = paramDummyActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// Mode 0 only finishes; any other mode calls onDialogConfirmed and cancels the dialog
		// first.
		switch (this.mode) {
		default:
			this.activity.onDialogConfirmed();
			paramDialogInterface.cancel();
			this.activity.finish();
			return;
		case 0:
		}
		this.activity.finish();
	}
}
