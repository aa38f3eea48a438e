/*
 * Renders a label block into an ARGB bitmap sized for a video frame. The label text is wrapped to
 * the frame width in light grey 40px type, ruled above and below by thin lines, and followed by a
 * small title caption, with both bitmap dimensions kept even.
 */
package com.bralefen.screenrecorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.bralefen.utils.R;
import com.bralefen.utils.StringUtilsLite;

public class VideoMakerHelper {

    /**
     * The width is forced even. The height is the wrapped text height rounded up to even, plus 100
     * pixels; e.g. videoWidth 721 with a 95px layout gives a 720x196 bitmap.
     */
    public static Bitmap createLabelBitmap(String labels, String titlename, int videoWidth) {
		if (videoWidth % 2 == 1)
		{
			videoWidth--;
		}
		TextPaint textpaint = new TextPaint();
		textpaint.setShadowLayer(2, 0, 0, 0x99000000);
		textpaint.setColor(0xffd3d3d3);
		textpaint.setTypeface(Typeface.DEFAULT);
		textpaint.setAntiAlias(true);
		textpaint.setDither(true);
		textpaint.setFilterBitmap(true);
		textpaint.setTextAlign(Paint.Align.LEFT);
		textpaint.setTextSize(40);
	    // The rules are only as long as the unwrapped label text, capped at the frame width.
	    float textwidth = Math.min(textpaint.measureText(labels), videoWidth);
	    StaticLayout labelsview = new StaticLayout(
	    		labels,
	    		textpaint,
	    		videoWidth,
	    		Layout.Alignment.ALIGN_NORMAL,
	    		1f, 
	    		0f, 
	    		true);
	    int height = labelsview.getHeight();
    	if (height % 2 == 1)
		{
    		height++;
		}
		height = height + 100;
		Bitmap bitmap = Bitmap.createBitmap(videoWidth, height , Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint linePaint = new Paint();
		linePaint.setShadowLayer(2, 0, 0, 0x99000000);
		linePaint.setColor(0xffd3d3d3);
		linePaint.setTypeface(Typeface.DEFAULT);
		linePaint.setStrokeWidth(1.5f);
		
		int offsetY = 0;
		canvas.save();
		// The text is shifted down 10px so the top rule at y=0 stays above it.
		canvas.translate(0, 10);
		labelsview.draw(canvas);
		canvas.restore();
		
		canvas.drawLine(0, offsetY, textwidth, offsetY, linePaint);
		// offsetY uses the unrounded layout height, so a 95px layout puts the second rule at y=114
		// and the caption baseline at y=150.
		offsetY += labelsview.getHeight();
		
		offsetY += 10;
		offsetY += 9;
		canvas.drawLine(0, offsetY, textwidth, offsetY, linePaint);

		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setFilterBitmap(true);
		linePaint.setTextAlign(Paint.Align.LEFT);
		linePaint.setTextSize(40);
		
		linePaint.setTextSize(15);
		canvas.drawText(StringUtilsLite.getString(R.string.video_title_prefix, new Object[0]) + titlename, 0, offsetY+36, linePaint);
		return bitmap;
	}
}
