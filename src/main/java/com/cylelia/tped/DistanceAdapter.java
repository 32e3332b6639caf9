/*
 * Turns list items into row views using one of two item shapes. In mode 0 each item must be a
 * ListRow, shown as its name and best text. In any other mode each item must be a TextPair, shown
 * as its label and value. Both paths reuse the recycled view or inflate the constructor's layout.
 */
package com.cylelia.tped;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class DistanceAdapter extends ArrayAdapter {

	public final int mode;
	private int layoutId;

	public DistanceAdapter(Context context, int resource, int mode) {
		super(context, resource);
		this.mode = mode;
		this.layoutId = resource;
	}

	@SuppressWarnings("unchecked")
	public final View getView(int index, View view, ViewGroup group) {
		switch (mode) {
		case 0:
			ListRow lr = (ListRow) getItem(index);
			// A recycled view is reused as it is, so it must come from the same layout and have
			// these ids.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(layoutId, null);
			}
			((TextView) view.findViewById(R.id.pname)).setText(lr.name);
			((TextView) view.findViewById(R.id.pbst)).setText(lr.best);
			return view;
		default:
			break;
		}

		TextPair entry = (TextPair) getItem(index);

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(layoutId, null);
		}
		((TextView) view.findViewById(R.id.tname)).setText(entry.label);
		((TextView) view.findViewById(R.id.tbst)).setText(entry.value);
		return view;
	}
}
