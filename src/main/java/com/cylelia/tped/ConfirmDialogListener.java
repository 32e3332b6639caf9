package com.cylelia.tped;

import android.content.DialogInterface;

import app.tkd.data.ContentOps;
import app.tkd.data.PathTable;
import app.tkd.data.TransTable;
import app.ui.UiHelper;

/**
 * mode selects the action; only mode 1 and unlisted modes act, and only on the positive button
 * (-1).
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	final TransActivity activity;

	public ConfirmDialogListener(TransActivity paramTransActivity,
			int paramInt) {
		this.mode = paramInt;
		this.activity = paramTransActivity;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		switch (this.mode) {
		default:
			if (paramInt == -1) {
				// Removes only the path rows of this record; the trans row stays.
				ContentOps.delete(PathTable.CONTENT_URI, "dst="
						+ String.valueOf(this.activity.recordId));
				UiHelper.showToast(this.activity, "経路データを削除しました");
			}
			return;
		case 0:
			return;
		case 1:
			if (paramInt == -1) {
				String str = String.valueOf(this.activity.recordId);
				// Deletes the trans row by _id and its path rows by dst, then returns RESULT_OK
				// (-1) and closes.
				StringBuffer localStringBuffer = new StringBuffer("_id")
						.append("=").append(str);
				ContentOps.delete(TransTable.CONTENT_URI,
						localStringBuffer.toString());
				ContentOps.delete(PathTable.CONTENT_URI, "dst=" + str);
				this.activity.saveCommand(this.activity.recordId, "delete");
				UiHelper.showToast(this.activity, "削除しました");
				this.activity.setResult(-1);
				this.activity.finish();
			}
			return;
		case 4:
		case 2:
		case 3:
			return;
		}
	}
}
