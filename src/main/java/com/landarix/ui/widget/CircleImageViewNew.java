/*
 * ImageView that draws its image clipped to a circle with an optional ring border, always scaled
 * to fill the circle. Each way of setting an image stores a bitmap, and setupShader turns it into
 * a clamped BitmapShader, works out the border and image radii from the current view size and
 * calls updateMatrix to centre-crop the bitmap into the inner square; onDraw then paints two
 * circles. Size and border-width changes rerun setupShader, while calls arriving before the
 * constructor has read its attributes are deferred through pendingSetup.
 */
package com.landarix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bralefen.Attrs;

/**
 * 新的圆形自定义的ImageView
 */
public class CircleImageViewNew extends ImageView {

	// 居中放大
	private static final ScaleType SCALE_TYPE = ScaleType.CENTER_CROP;

	/**
	 * Drawables converted to bitmaps use RGB_565, which has no alpha channel.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.RGB_565;

	// 默认边框是黑色
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
	/**
	 * Positions of the border width and color in the Attrs.CircleImageViewNew styleable array.
	 */
	private static final int WIDTH_INDEX = 0;
	private static final int COLOR_INDEX = 1;

	private final RectF imageRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint imagePaint = new Paint();
	private final Paint borderPaint = new Paint();

	private boolean initialized;
	/**
	 * Set when setupShader runs before construction finishes, for example from the superclass
	 * constructor; it has no initializer, so the value set then is kept.
	 */
	private boolean pendingSetup;

	private int borderColor = DEFAULT_BORDER_COLOR;
	private int borderWidth = 0;

	private Bitmap bitmap;
	private BitmapShader shader;
	private int bitmapWidth;
	private int bitmapHeight;

	// 外边框的半径
	private float borderRadius;
	// 图片的半径
	private float imageRadius;

	public CircleImageViewNew(Context context) {
		this(context, null);
	}

	public CircleImageViewNew(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setScaleType(SCALE_TYPE);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.CircleImageViewNew, defStyle, 0);
		borderWidth = typedArray.getDimensionPixelSize(WIDTH_INDEX, 0);
		borderColor = typedArray.getColor(COLOR_INDEX, DEFAULT_BORDER_COLOR);
		typedArray.recycle();

		// 初始化完成
		initialized = true;

		// Runs the setup deferred while initialized was false, now that the border width and color
		// are read.
		if (pendingSetup) {
			setupShader();
			pendingSetup = false;
		}
	}

	/**
	 * drawable 转化为bitmap
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				// On OutOfMemoryError or a drawable without intrinsic size the result stays null and no
				// shader is built for it.
				try {
					Bitmap converted;
					// A ColorDrawable becomes a 1x1 bitmap, which the clamped shader spreads into
					// one solid color.
					if (drawable instanceof ColorDrawable) {
						converted = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
					} else {
						converted = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
					}
					Canvas canvas = new Canvas(converted);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
					bitmap = converted;
				} catch (OutOfMemoryError e) {
				} catch (IllegalArgumentException e) {
				}
			}
		}
		return bitmap;
	}

	private void setupShader() {
		if (!this.initialized) {
			this.pendingSetup = true;
			return;
		}
		// With no bitmap nothing is rebuilt, and the previous shader and radii stay as they were.
		if (this.bitmap != null) {
			this.shader = new BitmapShader(this.bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			this.imagePaint.setAntiAlias(true);
			this.imagePaint.setShader(this.shader);
			this.borderPaint.setStyle(Paint.Style.STROKE);
			this.borderPaint.setAntiAlias(true);
			this.borderPaint.setColor(this.borderColor);
			this.borderPaint.setStrokeWidth(this.borderWidth);
			this.bitmapHeight = this.bitmap.getHeight();
			this.bitmapWidth = this.bitmap.getWidth();
			// Before layout the view is 0x0; onSizeChanged reruns this with the real size.
			this.viewRect.set(0.0F, 0.0F, getWidth(), getHeight());
			// For a 100x100 view and a 4 px border the ring's centre radius is 48, so the stroke
			// spans 46 to 50 and ends at the view edge; the inner rect runs from 4 to 96, giving
			// an image radius of 46.
			this.borderRadius = (Math.min((this.viewRect.height() - this.borderWidth) / 2.0F, (this.viewRect.width() - this.borderWidth) / 2.0F));
			this.imageRect.set(this.borderWidth, this.borderWidth, this.viewRect.width() - this.borderWidth, this.viewRect.height() - this.borderWidth);
			this.imageRadius = (Math.min(this.imageRect.height() / 2.0F, this.imageRect.width() / 2.0F));
			updateMatrix();
			invalidate();
		}
	}

	private void updateMatrix() {
		float dx = 0.0F;
		float dy = 0.0F;
		float scale;
		this.shaderMatrix.set(null);

		// Compares aspect ratios without division: a bitmap relatively wider than the inner rect
		// is scaled to its height and centred horizontally, otherwise to its width and centred
		// vertically. A 200x100 bitmap into 92x92 scales by 0.92 to 184x92 with dx of -46.
		if (this.bitmapWidth * this.imageRect.height() > this.imageRect.width() * this.bitmapHeight) {
			scale = this.imageRect.height() / this.bitmapHeight;
			dx = (this.imageRect.width() - this.bitmapWidth * scale) * 0.5F;
		} else {
			scale = this.imageRect.width() / this.bitmapWidth;
			dy = (this.imageRect.height() - this.bitmapHeight * scale) * 0.5F;
		}

		this.shaderMatrix.setScale(scale, scale);
		// Offsets are rounded to whole pixels and shifted in by the border so the image sits
		// inside the ring; in the example x becomes (int)(-45.5) + 4 = -41.
		this.shaderMatrix.postTranslate((int) (dx + 0.5F) + this.borderWidth, (int) (dy + 0.5F) + this.borderWidth);
		this.shader.setLocalMatrix(this.shaderMatrix);
	}

	public int getBorderColor() {
		return this.borderColor;
	}

	/**
	 * Only the paint changes, so no geometry is rebuilt.
	 */
	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}
		this.borderColor = borderColor;
		this.borderPaint.setColor(this.borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return this.borderWidth;
	}

	/**
	 * The width changes both radii and the inner rect, so the shader setup is redone.
	 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}
		this.borderWidth = borderWidth;
		setupShader();
	}

	@Override
	public android.widget.ImageView.ScaleType getScaleType() {
		return SCALE_TYPE;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both circles are centred on the view using integer halves of its size.
		if (getDrawable() != null) {
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.imageRadius, this.imagePaint);
			canvas.drawCircle(getWidth() / 2, getHeight() / 2, this.borderRadius, this.borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setupShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bitmap = bm;
		setupShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.bitmap = toBitmap(drawable);
		setupShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// getDrawable returns the drawable the superclass resolved from resId.
		this.bitmap = toBitmap(getDrawable());
		setupShader();
	}

	/**
	 * Only CENTER_CROP is accepted; the constructor calls super.setScaleType to get past this
	 * check.
	 */
	@Override
	public void setScaleType(android.widget.ImageView.ScaleType scaleType) {
		if (scaleType != SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", new Object[] { scaleType }));
		}
	}

}
