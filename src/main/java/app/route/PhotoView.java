/*
 * Paints the given text in anti-aliased black at the top-left of the view, and draws nothing
 * beyond the base view when the text is null or empty.
 */
package app.route;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The view under a place's text in InfoActivity; it draws the text it is given over the photo.
 */
public final class PhotoView extends View {
	final String text;

	public PhotoView(Context context, int placeType, String text) {
		super(context);
		this.text = text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text == null || text.length() == 0) return;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(17 * getResources().getDisplayMetrics().scaledDensity);
		// The baseline sits one text size plus 10 px down, so the glyphs start about 10 px below
		// the top edge and 10 px in from the left.
		canvas.drawText(text, 10, paint.getTextSize() + 10, paint);
	}
}
