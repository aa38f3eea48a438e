/*
 * Draws one red, 1-pixel, anti-aliased cubic Bézier stroke on a white background. The three PointF
 * fields are created on the first onDraw from the measured size, and the setters then move them
 * and invalidate to redraw.
 */
package com.bralefen.bezier;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class BerzailView extends View {
	private Paint paint;
	private Path path;

	/**
	 * Despite the name, startPoint is the first control point of cubicTo; the curve itself always
	 * begins at (width/2, 0). The setters write into these objects, so they assume onDraw has
	 * already run once.
	 */
	PointF startPoint = null;
	PointF controlPoint = null;
	PointF endPoint = null;

	public BerzailView(Context context) {
		super(context);
		initPaint();
	}

	public BerzailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(0xFFFF0000);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		path = new Path();
	}
	
	public void setStartPoint(float x, float y) {
		startPoint.x = x;
		startPoint.y = y;
		invalidate();
	}
	
	public void setControlPoint(float x, float y) {
		controlPoint.x = x;
		controlPoint.y = y;
		invalidate();
	}
	
	public void setEndPoint(float x, float y) {
		endPoint.x = x;
		endPoint.y = y;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFFFFFFF);
		
		path.reset();
		// Integer division: a 401-pixel-wide view starts the curve at x = 200.
		path.moveTo(getMeasuredWidth()/2, 0);
		
		// First draw only: for a 400x300 view the curve runs from (200,0) with controls (0,0) and
		// (200,150) to (400,300).
		if (startPoint == null) {
			startPoint = new PointF(0, 0);
			controlPoint = new PointF(getMeasuredWidth()/2, getMeasuredHeight()/2);
			endPoint = new PointF(getMeasuredWidth(), getMeasuredHeight());
		}
		
		path.cubicTo((float)startPoint.x,(float) startPoint.y,(float) controlPoint.x,(float) controlPoint.y, (float)endPoint.x,(float) endPoint.y);
		canvas.drawPath(path, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
