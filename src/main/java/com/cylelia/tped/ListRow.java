/*
 * Holds the name and best text of one DistanceAdapter row.
 */
package com.cylelia.tped;

final class ListRow {

	CharSequence best;
	CharSequence name;

	public ListRow(String t,String st) {
		this.name=t;
		this.best=st;
	}
}
