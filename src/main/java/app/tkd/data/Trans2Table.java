/*
 * Holds the content Uri for the trans2 table plus BaseColumns' _id.
 */
package app.tkd.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Trans2Table implements BaseColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.cylelia.tped/t2tbl");
}
