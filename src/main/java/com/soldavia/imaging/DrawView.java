/*
 * A view that draws one fixed orange line whose ends are in the view's own pixels, at a stroke
 * four density-independent pixels wide.
 */
package com.soldavia.imaging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One straight line between two points of its parent, drawn thick and bright so it shows over a
 * photo. Added without layout parameters, it spans the parent.
 */
public class DrawView extends View {

	/**
	 * Package-visible and final: tests read the ends to find which lines meet a point, and moving
	 * a line means replacing the view.
	 */
	final float startX, startY, stopX, stopY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawView(Context context, float startX, float startY, float stopX,
			float stopY) {
		super(context);
		this.startX = startX;
		this.startY = startY;
		this.stopX = stopX;
		this.stopY = stopY;
		paint.setColor(Color.rgb(255, 111, 0));
		// Converts 4 dp to pixels, for example 8 px at density 2.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}
}
