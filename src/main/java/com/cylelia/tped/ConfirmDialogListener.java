package com.cylelia.tped;

import android.app.Activity;
import android.content.DialogInterface;

import app.tkd.data.ContentOps;
import app.tkd.data.PathTable;
import app.tkd.data.TransTable;
import app.ui.UiHelper;

/**
 * mode selects the action; only mode 1 and unlisted modes act, and only on the positive button.
 */
final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	public final int mode;
	final TransActivity activity;

	public ConfirmDialogListener(TransActivity activity,
			int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		switch (this.mode) {
		default:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Removes only the path rows of this record; the trans row stays.
				ContentOps.delete(PathTable.CONTENT_URI, "dst="
						+ String.valueOf(this.activity.recordId));
				UiHelper.showToast(this.activity, "経路データを削除しました");
			}
			return;
		case 0:
			return;
		case 1:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				String id = String.valueOf(this.activity.recordId);
				// Deletes the trans row by _id and its path rows by dst, then returns RESULT_OK
				// and closes.
				StringBuffer where = new StringBuffer("_id")
						.append("=").append(id);
				ContentOps.delete(TransTable.CONTENT_URI,
						where.toString());
				ContentOps.delete(PathTable.CONTENT_URI, "dst=" + id);
				this.activity.saveCommand(this.activity.recordId, "delete");
				UiHelper.showToast(this.activity, "削除しました");
				this.activity.setResult(Activity.RESULT_OK);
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
