/*
 * A single bitmap particle with a position, a velocity, a scale and a rotation. init centers the
 * bitmap on a given point, update moves it by its velocity once per call and reports when it has
 * left the bounds, and draw paints it through a matrix. init must run before draw or update,
 * because the half-size fields it fills stay 0 until then.
 */
package com.bralefen.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Particle {
	protected Bitmap bitmap; // 粒子图片
	private Matrix matrix; // 矩阵
	private int width; // 图片宽度.
	private int halfWidth; // 图片宽度的一半.
	private int halfHeight; // 图片高度的一半.
	private Paint paint;

	public float scale = 1.0f; // 图片(粒子)的缩放比例
	public float x; // 粒子坐标
	public float y; // 粒子坐标
	private float rotation; // 图片的旋转角度
	private int boundX; // 边界宽度
	private int boundY; // 边界高度
	public int alpha = 255; // 不透明度,范围(0-255)
	public float offsetX = 0, offsetY = 0; // 偏移坐标值

	public float velocityX = 0.0f, velocityY = 0.0f; // 粒子移动速度.
	private float initialX, initialY;

	/**
	 * The protected constructor leaves bitmap null, so a subclass must set it before init is
	 * called.
	 */
	protected Particle() {
		matrix = new Matrix();
		paint = new Paint();
	}

	public Particle(Bitmap b, int boundW, int boundH) {
		this();
		this.bitmap = b;
		this.boundX = boundW;
		this.boundY = boundH;
	}

	public void init(final float centerX, final float centerY,
			final float initialScale, final float vX, final float vY,
			final float initialRotation) {

		this.width = bitmap.getWidth();
		this.halfWidth = width / 2; // 宽度一半
		this.halfHeight = bitmap.getHeight() / 2; // 高度一半
		// Stores the top-left corner so that the bitmap's center lands on centerX and centerY. For
		// example, a 40-pixel-wide bitmap centered at 100 starts at x 80.
		this.initialX = centerX - halfWidth;
		this.initialY = centerY - halfHeight;
		this.x = initialX; // 粒子显示的坐标,
		this.y = initialY; // 粒子显示的坐标,
		this.scale = initialScale; // 起始缩放百分比
		this.velocityX = vX;
		this.velocityY = vY;
		// initialRotation is a fraction of a full turn, so 0.25 becomes 90 degrees.
		rotation = initialRotation * 360f; // 起始角度
	}

	public void draw(Canvas canvas) {
		matrix.reset();
		// Rotation and scaling pivot on the bitmap's center, and the translation runs last so that
		// it places the already-transformed bitmap at x and y.
		matrix.postRotate(rotation, halfWidth, halfHeight);
		matrix.postScale(scale, scale, halfWidth, halfHeight);
		matrix.postTranslate(x, y);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/**
	 * Puts alpha and the position back to their initial values. Velocity, scale and rotation are
	 * kept.
	 */
	public void reset() {
		alpha = 255;
		this.x = initialX;
		this.y = initialY;
	}

	/**
	 * 更新位置,超出边界时返回false.
	 */
	public boolean update() {

		x += velocityX;
		y += velocityY;

		// Out of bounds means the left edge has reached boundX, the top edge has reached boundY,
		// or the bitmap lies entirely past the left edge. For example, with a width of 40, x -41
		// fails. The top edge has no lower bound.
		if (x >= boundX || y >= boundY || x < -width) {
			return false;
		}

		return true;
	}
}
