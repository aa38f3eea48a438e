/*
 * Draws a horizontally scrolling strip made of one bitmap repeated side by side, each copy scaled
 * to the view's height. onMeasure records the size and the scaled tile width, and onDraw needs
 * both before it draws anything. Each advance() call shifts the strip by 5 pixels and requests a
 * redraw, and setReverse picks the direction.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.MyApplication;
import com.bralefen.R;

/**
 * 显示等待动画
 *
 */
public class ZebraView extends View {
	
	Bitmap bitmap;
	
	boolean reverse = true;
	/**
	 * Pixel shift added to every tile's left edge; advance() wraps it back to 0, so it stays
	 * strictly between -tileWidth and tileWidth.
	 */
	int offset = 0;
	int viewWidth = 0;
	int viewHeight = 0;
	/**
	 * Bitmap width scaled to keep its aspect ratio at the view's height, e.g. a 40x20 bitmap in a
	 * 60 px tall view gives 40*60/20 = 120.
	 */
	int tileWidth = 0;
	
	public ZebraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadBitmap();
	}

	public ZebraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadBitmap();
	}

	public ZebraView(Context context) {
		super(context);
		loadBitmap();
	}
	
	private void loadBitmap() {
		bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.zebra_loading);
	}
	
	/**
	 * Because all tiles are identical, snapping the offset to 0 once it reaches a full tile width
	 * looks the same as continuing, which keeps the scroll seamless.
	 */
	public void advance() {
		if(reverse) {
			offset+=5;
			if(offset >= tileWidth)
				offset = 0;
		} else {
			offset-=5;
			if(Math.abs(offset) >= tileWidth) {
				offset = 0;
			}
		}
		
		invalidate();
	}
	
	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(bitmap == null || viewWidth == 0 || viewHeight == 0) return;
		
		// Example: width 250 and tile 120 give 2, plus 1 for the remainder, plus 1 spare, so 4
		// tiles still cover the right edge when the offset is negative.
		int horCount = viewWidth/tileWidth;
		
		if(viewWidth%tileWidth != 0)
			horCount += 1;
		
		horCount += 1;
		
		for(int i=0;i<horCount;i++) {
			Rect dstRect = new Rect();
			dstRect.left = i*tileWidth + offset;
			dstRect.top = 0; 
			dstRect.right = dstRect.left + tileWidth;
			dstRect.bottom = viewHeight;
			
			canvas.drawBitmap(bitmap, null, dstRect, null);
		}
		
		// A positive offset leaves the strip [0, offset) uncovered, so one more tile is drawn that
		// ends exactly at offset.
		if(offset > 0) {
			Rect dstRect = new Rect();
			dstRect.left = -(tileWidth - offset);
			dstRect.top = 0;
			dstRect.right = offset;
			dstRect.bottom = viewHeight;
			
			canvas.drawBitmap(bitmap, null, dstRect, null);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		
		// Only EXACTLY specs are applied; otherwise the earlier value, initially 0, is kept, and
		// onDraw then draws nothing.
		if(wMode == MeasureSpec.EXACTLY)
			viewWidth = wSize;
		
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if(hMode == MeasureSpec.EXACTLY)
			viewHeight = hSize;
		
		setMeasuredDimension(viewWidth, viewHeight);
		
		if(viewWidth != 0 && viewHeight != 0) {
			tileWidth = bitmap.getWidth()*viewHeight/bitmap.getHeight();
		}
	}
}
