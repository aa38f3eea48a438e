/*
 * A TextureView set up to draw text onto its own Surface. The constructor reads text color, text
 * size, scroll flag, direction, speed and frame rate from XML attributes and prepares an
 * anti-aliased, left-aligned paint. The view registers itself as its own SurfaceTextureListener,
 * creates a Surface when the texture becomes available, releases it when the texture is destroyed,
 * and keeps clipRect matching the texture size. A WeakHandler sends RENDER_MESSAGE messages to
 * handleMessage, which calls drawFrame.
 */
package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;

public class MarqueeView extends TextureView implements
        TextureView.SurfaceTextureListener, WeakHandler.IHandler {

	/**
	 * The message code that handleMessage treats as a request to render one frame.
	 */
	private static final int RENDER_MESSAGE = 100;

	/**
	 * Wraps the current SurfaceTexture. It is created in onSurfaceTextureAvailable and released
	 * and nulled in onSurfaceTextureDestroyed.
	 */
	private Surface surface;
	public Context context;
	private TextPaint paint;
	private float textSize = 100f;
	private int textColor = Color.RED;
	private boolean scrollEnabled;
	private int scrollX = 0;
	private int scrollY = 0;
	private int direction;
	private int speed;
	private int backgroundColor = Color.BLACK;
	private Rect clipRect;
	/**
	 * Milliseconds between frames, derived from the fps attribute.
	 */
	private int frameInterval;
	public int repeatCount = 0;
	public int scrollMode = 2;
	private int offset = 0;

	public MarqueeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarqueeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initAttributes(attrs, defStyle);
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		 // Passing defStyle lets a style supply defaults for any attributes missing from the XML.
		 TypedArray array = getContext().obtainStyledAttributes(attrs,R.styleable.MarqueeView, defStyle, 0);
		 this.textColor = array.getColor(R.styleable.MarqueeView_textColor, Color.RED);
		 this.textSize = array.getDimension(R.styleable.MarqueeView_textSize, 48f);
		 this.scrollEnabled = array.getBoolean(R.styleable.MarqueeView_scrollEnabled, false);
		 this.direction = array.getInt(R.styleable.MarqueeView_direction, 0);
		 this.speed = array.getInt(R.styleable.MarqueeView_speed, 0);
		 int fps = array.getInt(R.styleable.MarqueeView_fps, 20);
		 // Uses integer division, so the default of 20 fps gives 50 ms and 30 fps gives 33 ms.
		 this.frameInterval = 1000 / fps;
		 array.recycle();

		 // Registering the listener before any texture exists makes sure onSurfaceTextureAvailable
		 // is received.
		 this.setSurfaceTextureListener(this);
		 this.paint = new TextPaint();
		 this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		 this.paint.setTextAlign(Paint.Align.LEFT);
		 // A non-opaque TextureView lets whatever lies beneath show through wherever nothing is
		 // drawn.
		 this.setOpaque(false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		drawFrame();
	}

	/**
	 * The handler holds this view through a WeakHandler and passes messages back to handleMessage.
	 */
	private WeakHandler handler = new WeakHandler(this);

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == RENDER_MESSAGE) {
			drawFrame();
		}
	}

	public void drawFrame() {
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		// Releases any earlier Surface before wrapping the new texture, so that only one Surface
		// is ever held.
		if (this.surface != null) {
			this.surface.release();
		}
		this.surface = new Surface(surface);
		// clipRect is created here, so updateClipRect must not run before the first texture is
		// available.
		clipRect = new Rect();
		updateClipRect(width, height);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (this.surface != null) {
			this.surface.release();
			this.surface = null;
		}
		// Returning true tells TextureView that it may release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		updateClipRect(width, height);
	}

	private void updateClipRect(int width, int height) {
		clipRect.set(0, 0, width, height);
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

}
