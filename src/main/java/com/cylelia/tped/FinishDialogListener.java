package com.cylelia.tped;

import android.content.DialogInterface;

/**
 * Closes dummy2Activity from a dialog button.
 */
final class FinishDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	final dummy2Activity activity;

	public FinishDialogListener(dummy2Activity paramdummy2Activity, int paramInt) {
		this.mode = paramInt;
		this.activity = paramdummy2Activity;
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
