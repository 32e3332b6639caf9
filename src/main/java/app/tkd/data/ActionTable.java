/*
 * Holds the content Uri for the action table plus BaseColumns' _id.
 */
package app.tkd.data;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ActionTable implements BaseColumns {
	public static final Uri CONTENT_URI = 
			Uri.parse("content://com.cylelia.tped/atbl");
}
