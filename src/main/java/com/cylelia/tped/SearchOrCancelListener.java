package com.cylelia.tped;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

final class SearchOrCancelListener implements DialogInterface.OnClickListener {
	public final int mode;
	final Object target;
	final KeyEvent.Callback view;

	public SearchOrCancelListener(Object target, KeyEvent.Callback view,
			int mode) {
		super();
		this.mode = mode;
		this.target = target;
		this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			String query = ((EditText) view).getText().toString();
			((TlistActivity) target).keywords = null;
			((TlistActivity) target).query = query;
			// Splitting uses a comma, 、, or a half- or full-width space, so "a、b c" gives three
			// keywords. refreshList doubles the single quotes when it builds the query.
			((TlistActivity) target).keywords = query.split("[,、 　]");
			((TlistActivity) target).refreshList();
			break;

		// Mode 1 and all other modes just cancel the progress dialog.
		case 1:
			((ProgressDialog) view).cancel();
			break;

		default:
			((ProgressDialog) view).cancel();
			break;
		}
	}
}
