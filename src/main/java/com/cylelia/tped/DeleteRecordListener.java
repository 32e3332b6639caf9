/*
 * Deletes the selected record on a positive click in mode 1. It maps selectedPosition through
 * positionIds to an id, removes that TransTable row and the PathTable rows whose dst is the id,
 * then reloads the list.
 */
package com.cylelia.tped;

import android.content.DialogInterface;

import app.tkd.data.ContentOps;
import app.tkd.data.PathTable;
import app.tkd.data.TransTable;

final class DeleteRecordListener implements DialogInterface.OnClickListener {
	public final int mode;
	final TlistActivity activity;

	public DeleteRecordListener(TlistActivity activity, int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 1:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				String id = String.valueOf(activity.positionIds
						.get((long) activity.selectedPosition));
				StringBuffer where = new StringBuffer("_id")
						.append("=").append(id);
				ContentOps.delete(TransTable.CONTENT_URI, where.toString());
				ContentOps.delete(PathTable.CONTENT_URI, "dst=" + id);
				// The row above is taken before refreshList so the view can scroll back there;
				// deleting row 0 gives -1 and skips the scroll.
				int pos = activity.selectedPosition - 1;
				activity.refreshList();
				if (pos >= 0) {
					activity.listView.setSelectionFromTop(pos, 10);
				}
			}
			break;
		}
	}
}
