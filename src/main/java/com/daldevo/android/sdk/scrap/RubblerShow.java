/*
 * A TextView with a solid-colour bitmap drawn over its text after initDrawing. Touch moves erase a
 * 40-pixel round stroke from that bitmap with CLEAR mode, so the text shows through. The first
 * move sends empty message 6 to the handler, once per instance. Until initDrawing runs, touches go
 * to the TextView and no cover is drawn.
 */
package com.daldevo.android.sdk.scrap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Scratch card: the text lies under a cover that a finger scratches away. The first scratch sends
 * message 6 to the handler.
 */
public class RubblerShow extends TextView {

	private final Handler handler;
	private final Paint eraser = new Paint();
	private final Path path = new Path();
	private Bitmap cover;
	private Canvas coverCanvas;
	/**
	 * Set on the first move and never cleared, so message 6 is sent once per card.
	 */
	private boolean scratched;

	public RubblerShow(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setStyle(Paint.Style.STROKE);
		eraser.setStrokeCap(Paint.Cap.ROUND);
		eraser.setStrokeJoin(Paint.Join.ROUND);
		eraser.setStrokeWidth(40);
		eraser.setAntiAlias(true);
	}

	/** Lays a cover of the given colour over the whole view, sized by its layout params. */
	public void initDrawing(int color) {
		// The bitmap is sized from the layout params, so they must already be set with a positive
		// width and height; Bitmap.createBitmap rejects sizes of zero or less.
		cover = Bitmap.createBitmap(getLayoutParams().width, getLayoutParams().height,
				Bitmap.Config.ARGB_8888);
		coverCanvas = new Canvas(cover);
		coverCanvas.drawColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cover != null) {
			// Drawn after the text, so the cover hides it except where pixels have been cleared.
			canvas.drawBitmap(cover, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cover == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(event.getX(), event.getY());
			break;
		// The path keeps every point since ACTION_DOWN and is stroked again in full on each move.
		// ACTION_UP and other actions change nothing but are still consumed.
		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			coverCanvas.drawPath(path, eraser);
			if (!scratched) {
				scratched = true;
				handler.sendEmptyMessage(6);
			}
			invalidate();
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}
}
