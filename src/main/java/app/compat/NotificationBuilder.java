package app.compat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Builds the service's notification below API 26, where notifications have no channel.
 */
public final class NotificationBuilder {
	private final Notification.Builder builder;

	@SuppressWarnings("deprecation")
	public NotificationBuilder(Context context) {
		builder = new Notification.Builder(context);
	}

	public void setContentTitle(CharSequence title) {
		builder.setContentTitle(title);
	}

	public void setContentText(CharSequence text) {
		builder.setContentText(text);
	}

	public void setSmallIcon(int icon) {
		builder.setSmallIcon(icon);
	}

	public void setLargeIcon(Bitmap icon) {
		builder.setLargeIcon(icon);
	}

	public void setContentIntent(PendingIntent intent) {
		builder.setContentIntent(intent);
	}

	public Notification build() {
		return builder.build();
	}
}
